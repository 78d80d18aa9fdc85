package net.obtaria.web.listener;

/**
 * Listener de la aplicacion web: su configuracion esta en app.properties
 */
public class AppServletContextListener extends BaseServletContextListener {

	/**
	 * Base name without extension; app means app.properties, as the class comment says.
	 */
	public String getConfigFilePath(){
		return "app" ;
	}

}
