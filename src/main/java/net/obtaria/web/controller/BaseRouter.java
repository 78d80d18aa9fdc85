/*
 * Servlet filter placed in front of the controllers. Static resources pass straight through. Other
 * requests are checked with the SecurityManager stored in the servlet context under
 * "security_manager". Permitted ones are forwarded either to a target from the rule map or to the
 * ".../module/nameServlet" part of the URL. Rules are regex-to-path pairs added through addRule by
 * a script that init runs with this filter bound as "router". Denied requests go to the login
 * servlet when the session holds no known user; otherwise they get 403. The user name is the
 * session attribute USER_ATTR that LoginController sets.
 */
package net.obtaria.web.controller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.obtaria.script.Interpreter;
import net.obtaria.script.ScriptUtils;
import net.obtaria.web.WebUtils;
import net.obtaria.web.ZHttpServletRequest;

public class BaseRouter implements Filter {
  private static Logger logger = Logger.getLogger("net.obtaria.web.controller.BaseRouter");

  private static final String URL_REG_EXP = "^http://[^/]+/[^/]+(/[^/]+/[^/]+Servlet)$";
  /**
   * The extension match is case-sensitive, so a URL ending in ".PNG" is not treated as static.
   */
  private static final String STATIC_REG_EXP = "^http://([^/]+/)+[^/;]+\\.(js|css|jpg|jpeg|gif|png|pdf){1}$";
  private static final Pattern pattern = Pattern.compile( URL_REG_EXP );
  private static final Pattern static_pattern = Pattern.compile( STATIC_REG_EXP );
 
  /**
   * Session attribute holding the logged-in user name; LoginController writes it.
   */
  protected static final String USER_ATTR = "baserouter_user_attr";
  /**
   * Session attribute where a denied URL is saved so LoginController can redirect back to it after
   * login.
   */
  protected static final String LAST_URL = "baserouter_last_url_attr";

  /**
   * Created as a LinkedHashMap, so isMappedURL tries rules in the order the script added them and
   * the first match wins.
   */
  private HashMap map;
  private net.obtaria.user.SecurityManager sm;
  private ServletContext sc;
  private String rulesFile;

  public BaseRouter(){}

   /**
   * Las opciones de inicializacion son:
   *
   * <ul>
   *  <li>rules fichero de reglas del router
   * </ul>
   *
   * @param config
   */
  public void init( FilterConfig config ){
    rulesFile = config.getInitParameter( "rules" );
    logger.info("Iniciando router, rules -> " + rulesFile );

    this.sc = config.getServletContext();

    loadMap();

    initSecurity( config.getServletContext() );
  }

  private void loadMap(){
    // The map is created before the script runs, so the addRule calls made during execution fill
    // this new map.
    map = new LinkedHashMap();

    InputStream is = sc.getResourceAsStream( rulesFile );
    Interpreter bsh = ScriptUtils.getInterpreter( "net.obtaria.script.bsh.BSHInterpreter" );
    bsh.setVar( "router" , this );
    bsh.execute( is );
  }

  public void addRule( String key , String value ){
    // Keys are compiled here, so an invalid regex in the rules script fails during init with
    // PatternSyntaxException.
    map.put( Pattern.compile( key ), value );
  }

  private void initSecurity( ServletContext sc ){
    // Read once at init, so the manager must already be in the context when this filter starts.
    sm = (net.obtaria.user.SecurityManager)sc.getAttribute( "security_manager" );
  }

  public void doFilter( ServletRequest req, ServletResponse res, FilterChain chain )
    throws ServletException, IOException{
    HttpServletRequest request = (HttpServletRequest)req;
    HttpServletResponse response = (HttpServletResponse)res;

    String path = request.getRequestURL().toString();
    // si es estatic no hacemos nada
    Matcher matcher = static_pattern.matcher( path );
    // The static check runs before authorization, so matching resources are served without a
    // permission check.
    if ( matcher.find() ){
      logger.info("Peticion estatica " + path );
      chain.doFilter( request, response );
      return;
    }

    logger.info("Peticion " + path + " (" + request.getContextPath() + "," + request.getServletPath() + ")");

    // isAuthorized is evaluated twice, once for this log line and once for the decision.
    logger.info("Esta la peticion autorizada? " + isAuthorized(request) );
    if ( isAuthorized( request ) ){
      // buscamos mapeo en el mapa
      try{
        // Any exception from a mapped forward, including one raised inside the target, becomes
        // 404.
        if ( isMappedURL( request, response) ) return;
      }catch(Exception e) {
        logger.info("Error mapeando la ruta : " + path );
        WebUtils.setStatus( response, HttpServletResponse.SC_NOT_FOUND );
        return;
      }
      // la url es .../xxx/yyyy/zzzServlet
      logger.info("la peticion es URL: " + path );
      matcher = pattern.matcher( path );
      if ( matcher.find() ){
        try{
          routeTo( matcher.group( 1 ), request, response );
        }catch(Exception e) {
          logger.info("Error generando la ruta : " + path );
          WebUtils.setStatus( response, HttpServletResponse.SC_NOT_FOUND );
        }
      }else{
        logger.info("No es una ruta correcta regexp " + URL_REG_EXP );
        WebUtils.setStatus( response, HttpServletResponse.SC_NOT_FOUND );
      }
    }else{// no esta autorizado
      if ( !isLogged( request ) ) {
        // The full request URL without query string is saved, and LoginController later redirects
        // to it as is.
        request.getSession().setAttribute( LAST_URL, path );
        // The login path from the manager is appended to the context path.
        response.sendRedirect( request.getContextPath() + sm.getLoginServlet() );
      }else
        WebUtils.setStatus( response, HttpServletResponse.SC_FORBIDDEN );
    }
  }

  private boolean isMappedURL( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException{
    // Rules match the URI with the context path removed, e.g. "/app/mant/x" becomes "/mant/x";
    // find means a rule may match any part of it.
    String path = getAppURL( request );
    for( Iterator it = map.keySet().iterator(); it.hasNext(); ){
      Pattern key = (Pattern)it.next();
      Matcher matcher = key.matcher( path );
      if ( matcher.find() ){
        String url = (String)map.get( key );
        String currentPath = request.getContextPath() + url;
        // The request is wrapped here with the rule target and wrapped again in routeTo with the
        // user.
        routeTo( url, new ZHttpServletRequest( request , null , currentPath ), response );
        return true;
      }
    }
    return false;
  }

  // needs to be an absolute url given from 'Servlet' for example url = /rrhh/mantainance/medicosServlet
  private void routeTo( String url, HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException{
    logger.info("routeTo - " + url);
    // url must be context-relative and start with "/"; the forwarded request carries the session
    // user name.
    request.getRequestDispatcher( url ).forward( new ZHttpServletRequest( request , getUser( request ) ), response );
  }

  private boolean isAuthorized( HttpServletRequest request ){
    logger.info("URL a autorizar -> (" + getAppURL( request )+ ") ");
    return sm.isPermitted( getUser( request ), getAppURL( request ) );
  }

  // URL sin el context path
  private String getAppURL( HttpServletRequest request ){
    // replaceFirst treats the context path as a regular expression and removes only its first
    // occurrence.
    return request.getRequestURI().replaceFirst( request.getContextPath(), "" );
  }

  private boolean isLogged( HttpServletRequest request ){
    return sm.existUser( getUser( request ) );
  }

  private String getUser( HttpServletRequest request ){
    // getSession creates a session when none exists, so every authorization check leaves one
    // behind.
    return (String)request.getSession().getAttribute( USER_ATTR );
  }

  public void destroy(){
  }

  /**
   * Development helper: prints the class files ending in "Controller.class" in this class's
   * package directory and checks the static pattern against a sample URL.
   */
  public static void main(String[] args) {
    Class c = new BaseRouter().getClass();
    System.out.println("Clase : " + c.getName() );
    Package p =c.getPackage();
    System.out.println("Paquete : "+ p.getName());
    String packageName = p.getName();

    System.out.println("/" + packageName.replaceAll( "\\.","/" ) );
    URL url;
      url = c.getResource( "/" + packageName.replaceAll( "\\.","/" ));
      File dir = new File( url.getFile() );
      //Tengo que buscar el nombre de las clases de control en este paquete
      if ( dir.exists() ){
// get the list of files in the package
         String[] files = dir.list();

// we will scan the files and print the controller classes
         for (int i = 0; i < files.length; i++)
         {
            if ( files[i].endsWith( "Controller.class" ) )
            {
              System.out.println( "Controller : " + files[i] );
            }
          }
        }

    Matcher matcher =  static_pattern.matcher( "http://localhost:9100/olatxu/tags.css" );
    System.out.println("estoy perdiendo el tiempo por culpa de mikel? " + matcher.find() );
  }
}
