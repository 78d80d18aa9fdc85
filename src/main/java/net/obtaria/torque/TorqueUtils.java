/*
 * Starts and stops the Torque persistence layer: startTorque reads a properties configuration from
 * a stream and initialises Torque, and stopTorque shuts it down. Both log failures instead of
 * throwing, so callers learn nothing of an error from the call itself.
 */
package net.obtaria.torque;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.torque.Torque;

public class TorqueUtils {

	private static Logger logger = Logger.getLogger("net.obtaria.torque.TorqueUtils");

	public static void startTorque(InputStream is){
		try{
			PropertiesConfiguration configuration = new PropertiesConfiguration() ;
			configuration.read(new InputStreamReader(is)) ;
			Torque.init(configuration) ;
			logger.info("torque arrancado") ;
		}catch(Exception e){
			logger.log(Level.SEVERE, "Error arrancando torque", e) ;
		}finally{
			// The stream is closed here whether initialisation worked or not; a null stream has
			// already failed and been logged, and is skipped.
			try{
				if (is != null) is.close() ;
			}catch(IOException e){
				logger.log(Level.SEVERE, "Error cerrando la configuracion de torque", e) ;
			}
		}
	}

	public static void stopTorque(){
		try{
			Torque.shutdown() ;
			logger.info("torque parado") ;
		}catch(Exception e){
			logger.log(Level.SEVERE, "Error parando torque", e) ;
		}
	}
}
