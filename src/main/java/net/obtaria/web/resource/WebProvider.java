/*
 * Adapts a servlet context to the Provider interface, so resources are read by path within the web
 * application. The listener hands one to the security manager.
 */
package net.obtaria.web.resource;

import java.io.InputStream;

import javax.servlet.ServletContext;

import net.obtaria.tools.resource.Provider;

/**
 * provides resources from the servlet context
 * 
 */
public class WebProvider implements Provider {

	private ServletContext servletContext = null ;
	
	public WebProvider(ServletContext servletContext){
		
		this.servletContext = servletContext ;
		
	}
	
	public InputStream getResourceAsStream(String resourceName) {

		return this.servletContext.getResourceAsStream(resourceName) ;
		
	}

}
