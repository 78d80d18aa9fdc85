/*
 * Login and logout handlers reached through BaseController's naming convention. Login first checks
 * for a user already in the session. Otherwise it validates the submitted credentials with the
 * context's SecurityManager, replaces the session with a new one that keeps the old attributes,
 * and stores the user under BaseRouter.USER_ATTR. It then redirects to the URL that BaseRouter
 * saved before sending the user to login. Failed logins and logouts forward to the login view.
 * Parameter names, view and default URL are settable properties.
 */
package net.obtaria.web.controller;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.obtaria.web.WebUtils;

public class LoginController extends BaseController {

  private static Logger logger = Logger.getLogger("net.obtaria.web.controller.LoginController");

  private String userParam = "user_param";
  private String passwordParam = "password_param";
  private String loginView = "/jsp/login/login.jsp";
  private String defaultURL = "/";

  private net.obtaria.user.SecurityManager sm;

  public LoginController(){
    super();
  }

  public void init(){
    super.init();
    // Read at init, after super.init has built the controller map; the manager must already be in
    // the context.
    this.sm = (net.obtaria.user.SecurityManager)getServletContext().getAttribute( "security_manager" );
   }

  public void serviceLogin( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException{
    String sessionUser = (String)request.getSession().getAttribute(BaseRouter.USER_ATTR);
    // A user already in the session is not checked again and is sent straight back.
    if ( sessionUser != null )
      toPreviousURL( request , response );
    else {
      // Missing parameters arrive as null and are passed to loginUser as null.
      String username = WebUtils.getStringParam( request , userParam );
      String password = WebUtils.getStringParam( request , passwordParam );
      logger.info("Parametro de usuario : " + username );
      if( sm.loginUser( username , password ) ){
        // Renewing before storing the user gives the authenticated user a new session id, while
        // LAST_URL and the other attributes survive the copy.
        renewSession( request );
        request.getSession().setAttribute( BaseRouter.USER_ATTR , username );
        toPreviousURL( request , response );
      }else request.getRequestDispatcher( loginView ).forward( request, response );
    }
  }

  //Invalida la sesion, te envia al login
  public void serviceLogout( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException{
    // Invalidating drops USER_ATTR and LAST_URL, so the next protected request is redirected to
    // login again.
    request.getSession().invalidate();
    request.getRequestDispatcher( loginView ).forward( request, response );
  }

  //Sustituye la sesion actual por una nueva conservando sus atributos
  private void renewSession( HttpServletRequest request ){
    // false avoids creating a session only to discard it.
    HttpSession session = request.getSession( false );
    // Attributes are copied out first because they cannot be read from the session after
    // invalidate.
    Map attributes = new HashMap();
    if ( session != null ){
      for ( Enumeration names = session.getAttributeNames(); names.hasMoreElements(); ){
        String name = (String)names.nextElement();
        attributes.put( name , session.getAttribute( name ) );
      }
      session.invalidate();
    }
    HttpSession newSession = request.getSession( true );
    for ( Iterator it = attributes.entrySet().iterator(); it.hasNext(); ){
      Map.Entry entry = (Map.Entry)it.next();
      newSession.setAttribute( (String)entry.getKey() , entry.getValue() );
    }
  }

  //Vuelve a la URL que llevo al login, si la hay
  private void toPreviousURL( HttpServletRequest request , HttpServletResponse response ) throws IOException{
    String lastURL = (String)request.getSession().getAttribute( BaseRouter.LAST_URL );
    // Removed before redirecting, so a later login does not return to a stale URL.
    request.getSession().removeAttribute( BaseRouter.LAST_URL );
    // LAST_URL is already a full URL, while defaultURL is relative to the context path.
    if ( lastURL != null )
      response.sendRedirect( lastURL );
    else
      response.sendRedirect( request.getContextPath() + defaultURL );
  }

  public String getDefaultURL(){
    return defaultURL;
  }

  public void setDefaultURL( String defaultURL ){
    this.defaultURL = defaultURL;
  }

  public String getLoginView(){
    return loginView;
  }

  public void setLoginView( String loginView ){
    this.loginView = loginView;
  }

  public String getPasswordParam(){
    return passwordParam;
  }

  public void setPasswordParam( String passwordParam ){
    this.passwordParam = passwordParam;
  }

  public String getUserParam(){
    return userParam;
  }

  public void setUserParam( String userParam ){
    this.userParam = userParam;
  }

}
