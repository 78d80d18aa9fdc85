package net.obtaria.tools.resource;

import java.io.InputStream;

/**
 * provides resources by name
 * 
 */
public interface Provider {

	/**
	 * The caller owns the returned stream and must close it; loadSecurity closes it after reading.
	 */
	public InputStream getResourceAsStream(String resourceName) ;

}
