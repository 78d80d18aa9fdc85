/*
 * Front servlet that turns the last URL segment into a handler call by convention: "xxxServlet"
 * selects a public method named "service" + "xxx" taking the request and response, found by
 * reflection on the runtime subclass. If no such method exists, the name is looked up in a
 * BaseControllerMap filled in init, so subclasses that override init call super.init, as
 * LoginController does. Each path through service ends in WebUtils.setStatus: 404 for unknown
 * names, 500 for handler failures. Handlers write content through the xml or simple response
 * helpers.
 */
package net.obtaria.web.controller;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.obtaria.web.WebUtils;
import net.obtaria.web.controller.map.BaseControllerMap;

public class BaseController extends HttpServlet{

  private static Logger logger = Logger.getLogger("net.obtaria.web.controller.BaseController");

  protected static final String PREFIX = "service";
  protected static final String SUFFIX = "Servlet";

  private static final String DINAMIC_GRID_GENERATE_CONTENT_SERVLET = "DinamicGridContentServlet";
  /**
   * Null until the container calls init.
   */
  protected BaseControllerMap controllerMap = null;

  public static final String UTF8="UTF-8";

  public BaseController(){}

  public void init(){
    controllerMap = new BaseControllerMap();
    try{
      // A registration failure is only logged, so reflected handlers keep working.
      controllerMap.registServlet( DINAMIC_GRID_GENERATE_CONTENT_SERVLET , "TEXTO A MINIAURIZAR" , "toLowerCase" , null );
    }catch(Exception e){
      logger.info("Error inicializando el mapeo de servlets");
    }
  }

  /**
   * Metodo de servicio que actua como compuerta de transito
   * <br>A partir de aqui enrutaremos a nuestros metodos que se encarguen de mostrar informacion concreta
   * @param request
   * @param response
   * @throws IOException
   */
  public void service( HttpServletRequest request, HttpServletResponse response ) throws IOException{
    // Starts at 200 and is replaced by the failure branches; the single setStatus at the end
    // applies it.
    int status = HttpServletResponse.SC_OK;

    String name = WebUtils.getServletNameFrom( request );//'buscameds'
    // Names not ending in "Servlet", or equal to it, skip reflection and give 404.
    if ( isRequestedURL( name ) ){
      logger.info("[service] nombre del servlet : " + name);
      Class clase = this.getClass();
      try {
        // No letter is capitalised and getMethod is case-sensitive: a URL ending in "LoginServlet"
        // resolves to serviceLogin, while "loginServlet" does not. Only public methods with
        // exactly these parameter types are found.
        Method method = clase.getMethod( addPrefix( removeSuffix( name ) ), HttpServletRequest.class , HttpServletResponse.class );//serviceBuscaMeds
        // Cache headers are set before the handler runs, because they cannot be added once the
        // handler commits the response.
        WebUtils.setResponseCache( false , response );//false-no cachear en servidor
        method.invoke( this, request , response );
      }catch (NoSuchMethodException e){//si no existe el metodo miro si el controller usuario lo ha registrado en su map
        logger.info( "=========ESTA REGISTRADO EN EL MAP el servlet " + name + "?=>" + controllerMap.isRegistered( name ) );
        if ( controllerMap.isRegistered( name ) ){
          try{
            // Registered entries are processed with a null argument and without the request or
            // response; the return value is only logged.
            Object ret = controllerMap.process( name , null );
            logger.info("Resultado de la invocacion <" + ret + ">");
          }catch(Exception ex){
            logger.log(Level.SEVERE,"Excepcion invocando metodo registrado con la llave" + name + " del map: " + ex.getMessage(), ex);
            status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
          }
        }else{
          logger.log(Level.SEVERE,"Excepcion invocando metodo : " + e.getMessage(), e);
          status = HttpServletResponse.SC_NOT_FOUND;
        }
      }catch (InvocationTargetException e){
        logger.log(Level.SEVERE,"Excepcion invocando metodo : " + e.getMessage(), e);
        status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
      }catch (IllegalAccessException e){
        logger.log(Level.SEVERE,"Excepcion invocando metodo : " + e.getMessage(), e);
        status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
      }
    } else status = HttpServletResponse.SC_NOT_FOUND;

    WebUtils.setStatus( response, status );
  }

  /**
   * metodo que se encarga de validar si la llamada concreta esta dentro de los metodos que tenemos y que realmente soportamos.
   * @param name
   * @return
   */
  protected static boolean isRequestedURL( String name ){
    // Example: "medicosServlet" passes, while "Servlet" alone and "medicos.jsp" fail.
    return name.endsWith( SUFFIX ) && name.length() > SUFFIX.length();
  }

  protected static String removePrefix( String string ){
    // Assumes the string is at least as long as PREFIX; a shorter one throws
    // StringIndexOutOfBoundsException.
    return string.substring( PREFIX.length() );
  }

  protected static String removeSuffix( String string ){
    // Only valid after isRequestedURL, which guarantees the suffix is present with at least one
    // character before it.
    return string.substring( 0 , string.length() - SUFFIX.length() );
  }

  protected static String addPrefix( String string ){
    return PREFIX + string;
  }

  protected void xmlResponseService( HttpServletResponse response , StringBuffer content ) throws IOException{
    WebUtils.setNoResponseCache( response );
    WebUtils.setContentTypeToLATINandXML( response );
    responseService( response , content );
  }

  protected void simpleResponseService( HttpServletResponse response , StringBuffer content ) throws IOException{
    WebUtils.setNoResponseCache( response );
    WebUtils.setContentTypeToLATINandText( response );
    responseService( response , content );
  }

  protected void responseService( HttpServletResponse response , StringBuffer content ) throws IOException{
    // content must be non-null; the stream is closed after printing, so the handler cannot write
    // more output.
    response.getOutputStream().print( content.toString() );
    response.getOutputStream().close();
    response.getOutputStream().flush();
    response.flushBuffer();
  }

  protected void utf8RequestService( HttpServletRequest request )throws IOException{
    // Must run before the first getParameter call, otherwise parameters are already decoded with
    // the default charset.
    request.setCharacterEncoding( UTF8 );
  }
}
