package net.obtaria.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Peticion reenviada por el router: lleva el usuario de la sesion y, si se indica, el path al que se envia.
 */
public class ZHttpServletRequest extends HttpServletRequestWrapper {

  private String user;
  private String currentPath;

  public ZHttpServletRequest( HttpServletRequest request, String user ){
    this( request, user, null );
  }

  public ZHttpServletRequest( HttpServletRequest request, String user, String currentPath ){
    super( request );
    this.user = user;
    this.currentPath = currentPath;
  }

  /**
   * Reports the session user instead of the one the container authenticated.
   */
  public String getRemoteUser(){
    return user;
  }

  public String getRequestURI(){
    // Without a currentPath the wrapped request answers unchanged.
    if ( currentPath == null )
      return super.getRequestURI();
    return currentPath;
  }

  public StringBuffer getRequestURL(){
    if ( currentPath == null )
      return super.getRequestURL();
    return new StringBuffer( getScheme() ).append( "://" ).append( getServerName() ).append( ":" ).append( getServerPort() ).append( currentPath );
  }
}
