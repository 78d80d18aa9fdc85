/*
 * Static helpers used by the controllers and the router. They derive the target servlet name from
 * the request URL, read request parameters as text or numbers, build the grid paging bean from the
 * standard offset, id and query parameters, and set response encoding, cache headers and status.
 * The only shared state is the logger.
 */
package net.obtaria.web;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.obtaria.tools.Utils;
import net.obtaria.tools.ajax.AjaxUtils;

public class WebUtils {
  private static Logger logger = Logger.getLogger("net.obtaria.web.WebUtils");

  /**
   * Page size used when a grid request is built without an explicit limit.
   */
  private static final int DEFAULT_LIMIT = 10;
  private static final int DEFAULT_GAP = 0;

  //devuelve el ultimo elemento del path, p.ej. ".../mantenimientosGenericos/medicosServlet" -> "medicosServlet"
  public final static String getServletNameFrom( HttpServletRequest request ){
    // getRequestURL excludes the query string, so ".../mant/medicosServlet?a=1" still yields
    // "medicosServlet"; a URL ending in "/" yields an empty name.
    String path = request.getRequestURL().toString();
    logger.info(" path : " + path);
    return lastElementOfPath(path);
  }

  protected final static String lastElementOfPath( String path ){
    // With no slash the whole string comes back unchanged; for "a/b/" the cut is the final slash
    // and the result is "".
    int cut = path.lastIndexOf("/");
    if ( cut == -1 ){
      return path;
    }
    return path.substring( cut+1 );
  }

  public final static AjaxUtils.DinamicGridBean getDinamicGridBeanParam( HttpServletRequest request ){
    return getDinamicGridBeanParam( request , DEFAULT_LIMIT, DEFAULT_GAP );
  }

  /**
   * Only offset, id and query come from the request; limit and gap are fixed by the caller, so a
   * client cannot change the page size.
   */
  public final static AjaxUtils.DinamicGridBean getDinamicGridBeanParam( HttpServletRequest request , int limit, int gap ){
    //parametros standards del DinamicGrid
    return AjaxUtils.buildDinamicGridBean( getintParam( request , "offset") , limit, getStringParam( request , "id" ), getStringParam( request , "query" ), gap );
  }

  public final static int getintParam( HttpServletRequest request , String key ){
    // Handling of absent or malformed values is left to Utils.getIntParam.
    return Utils.getIntParam( request.getParameter( key ) );
  }

  public final static double getdoubleParam( HttpServletRequest request , String key ){
    return Utils.getDoubleParam( request.getParameter( key ) );
  }

  public final static String getStringParam( HttpServletRequest request , String key ){
    return getStringParam( request , key , null );
  }

  public final static String getStringParam( HttpServletRequest request , String key , String defaultValue ){
    // An empty parameter value is returned as is; only a missing parameter falls back to the
    // default.
    String param = request.getParameter( key );
    if ( param != null )
      return param;
    return defaultValue;
  }

  public final static void setXmlResponse( HttpServletResponse response ){
    // The encoding must be set before getWriter is called in writeXmlResponse, otherwise the
    // writer keeps the container's default charset.
    response.setCharacterEncoding("ISO-8859-1");
    response.setContentType("text/xml");
  }

  public final static void writeXmlResponse( HttpServletResponse response , StringBuffer result ) throws IOException{
    //Codigo para iso
    setXmlResponse( response );
    response.getWriter().print(result);
    // flushBuffer commits the response, so headers and status can no longer be changed afterwards.
    response.flushBuffer();
  }

  /** Establece las cabezeras de la respuesta para que se acceda siempre al servidor y que no cargue en cache */
  public static void setResponseCache( boolean accessServer, HttpServletResponse response ){
    // Headers are added only when accessServer is false; passing true leaves the response
    // untouched. Expires 0 marks the content as already expired.
    if ( accessServer == false ){
      response.addHeader("pragma", "no-cache");
      response.addHeader("Cache-control", "no-cache");
      response.addDateHeader("Expires", 0);
    }
  }

  public static void setNoResponseCache( HttpServletResponse response ){
    setResponseCache( false, response );
  }

  public static void setContentTypeToLATINandXML( HttpServletResponse response ){
    response.setCharacterEncoding("ISO-8859-1");
    response.setContentType("text/xml");
  }

  public static void setContentTypeToLATINandText( HttpServletResponse response ){
    response.setCharacterEncoding("ISO-8859-1");
    response.setContentType("text/text");
  }

  public static void setStatus( HttpServletResponse response, int status ){
    // Any non-200 status goes through sendError so the container renders its error page; an
    // IOException there is logged and not rethrown.
    if ( status != HttpServletResponse.SC_OK ){
      try{
        response.sendError( status );
      }catch (IOException e){
        logger.log(Level.SEVERE,"Excepcion al mostrar el error de pagina no encontrada : " + e.getMessage(), e);
      }
    }
    response.setStatus( status );
  }
}
