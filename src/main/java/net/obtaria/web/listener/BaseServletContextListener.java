/*
 * Sets up a web application when its context starts and cleans up when it stops. At start it reads
 * a resource bundle named by the subclass, loads the logging configuration from a web-app file,
 * builds a security manager stored in the servlet context, then starts Torque. Each step takes its
 * file name from the bundle through an overridable key getter. Logging and security failures are
 * caught, so later steps still run; the Torque step is not guarded. Shutdown stops Torque.
 */
package net.obtaria.web.listener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import net.obtaria.torque.TorqueUtils;
import net.obtaria.web.resource.WebProvider;

public abstract class BaseServletContextListener implements ServletContextListener {
	
	private static Logger logger = Logger.getLogger("net.obtaria.web.listener.BaseServletContextListener");
	
	private String LOGGER_CONFIG_FILE_PARAM = "app.logger.config.file" ;
	private String LOGGER_CONFIG_FILE_ON_ERROR_PARAM = "app.logger.config.file.onError" ;	
	private String TORQUE_CONFIG_FILE_PARAM = "app.torque.config.file" ;
	
	public BaseServletContextListener(){
		super() ;
	}
	
	public abstract String getConfigFilePath() ;
	
	public void contextInitialized(ServletContextEvent sv){
		
		// The value serves as a bundle base name. If no bundle is found, MissingResourceException
		// escapes and none of the steps below run.
		ResourceBundle resourceBundle = ResourceBundle.getBundle(getConfigFilePath());

		/**
		 * 	Set the logger configuration
		 */
		InputStream is = null ;
		try{
			is = sv.getServletContext().getResourceAsStream(resourceBundle.getString(getLoggerConfigFileParam())) ;
		
			// Replaces the whole LogManager configuration, resetting handlers and levels set
			// earlier in this JVM.
			LogManager.getLogManager().readConfiguration(is) ;
		
			logger.info("arrancando el logger de la aplicacion") ;
			logger.finest("leido el archivo de configuracion del logger: " + resourceBundle.getString(getLoggerConfigFileParam())) ;
		
		}catch(Exception e){
			
			FileHandler fh = null ;
			
			try {
				// The fallback file receives only SEVERE records logged through this class's
				// logger, because the handler is attached to it alone.
				fh = new FileHandler(resourceBundle.getString(getLoggerConfigFileOnErrorParam())) ;
			
			} catch (IOException e1) {
				e1.printStackTrace() ;
			}
			if (fh != null) {
				fh.setLevel(Level.SEVERE) ;
				fh.setFormatter(new SimpleFormatter()) ;
			
				logger.addHandler(fh) ;
			}
			logger.severe("no se ha podido inicializar la configuracion del logger leyendo " + resourceBundle.getString(getLoggerConfigFileParam())) ;
			logger.severe("no se ha podido inicializar la configuracion del logger error " + e);
		
		}finally{
			try {
				if (is != null) is.close() ;
			} catch (IOException e) {
				e.printStackTrace() ;
			}
		}
		
		/**
		 * loading the security manager
		 */
		try{

			net.obtaria.user.SecurityManager sm = net.obtaria.user.SecurityManager.loadSecurity(resourceBundle, new WebProvider(sv.getServletContext())) ;
			// On failure the attribute is never set, so readers of "security_manager" must handle
			// its absence.
			sv.getServletContext().setAttribute("security_manager", sm) ;
		
		}catch(Exception e){
			logger.log(Level.SEVERE, "Error cargando el sistema de seguridad", e) ;
		}
		
		/**
		 * Start torque with its configuration file
		 */						
		TorqueUtils.startTorque(sv.getServletContext().getResourceAsStream(resourceBundle.getString(getTorqueConfigFileParam()))) ;

	}

	/**
	 * Stops the Torque instance started at the end of contextInitialized.
	 */
	public void contextDestroyed(ServletContextEvent sv){
					
		TorqueUtils.stopTorque() ;

	}	

	/**
	 * A subclass can override these getters to read the file names under different bundle keys.
	 */
	protected String getLoggerConfigFileParam(){
		return this.LOGGER_CONFIG_FILE_PARAM ;
	}
	
	protected String getTorqueConfigFileParam(){
		return this.TORQUE_CONFIG_FILE_PARAM ;
	}

	protected String getLoggerConfigFileOnErrorParam(){
		return this.LOGGER_CONFIG_FILE_ON_ERROR_PARAM ;
	}

}
