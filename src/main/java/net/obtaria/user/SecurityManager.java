package net.obtaria.user;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import net.obtaria.tools.resource.Provider;

/**
 * Seguridad leida de un fichero properties: login.servlet, public (expresion regular de las URLs abiertas a todos)
 * y por cada usuario user.NOMBRE.password y user.NOMBRE.permit (expresion regular de las URLs que puede ver).
 * Las URLs son las de la aplicacion, sin el context path.
 */
public class SecurityManager {

	private static Logger logger = Logger.getLogger("net.obtaria.user.SecurityManager");

	private static final String SECURITY_CONFIG_FILE_PARAM = "app.security.config.file" ;

	private Properties properties = null ;

	private SecurityManager(Properties properties){
		this.properties = properties ;
	}

	/**
	 * A missing app.security.config.file key throws MissingResourceException; the stream is closed
	 * even when loading fails.
	 */
	public static SecurityManager loadSecurity(ResourceBundle resourceBundle, Provider provider) throws IOException{

		String file = resourceBundle.getString(SECURITY_CONFIG_FILE_PARAM) ;
		logger.info("leyendo el archivo de seguridad " + file) ;

		Properties properties = new Properties() ;
		InputStream is = provider.getResourceAsStream(file) ;
		try{
			properties.load(is) ;
		}finally{
			is.close() ;
		}
		return new SecurityManager(properties) ;
	}

	public boolean isPermitted(String user, String url){
		// Public URLs pass for anyone, even a null user; otherwise the user must exist and match
		// its own permit.
		return matches(properties.getProperty("public"), url) || (existUser(user) && matches(getUserProperty(user, "permit"), url)) ;
	}

	public boolean existUser(String user){
		// A user exists only if it has a password entry.
		return user != null && getUserProperty(user, "password") != null ;
	}

	public boolean loginUser(String user, String password){
		// Exact, case-sensitive comparison; a null password never matches.
		return existUser(user) && getUserProperty(user, "password").equals(password) ;
	}

	public String getLoginServlet(){
		return properties.getProperty("login.servlet") ;
	}

	private String getUserProperty(String user, String key){
		return properties.getProperty("user." + user + "." + key) ;
	}

	private static boolean matches(String regExp, String url){
		// find() matches anywhere in the URL unless the pattern anchors with ^ or $. A missing
		// pattern matches nothing, and the pattern is compiled again on every call.
		return regExp != null && Pattern.compile(regExp).matcher(url).find() ;
	}
}
