/*
 * Runs the real web application under embedded Jetty and drives it over HTTP the way a browser
 * would. It checks the login redirect, session handling, permit checks, listener setup and a user
 * controller behind the router. All tests share one server. Each test gets a fresh cookie store so
 * sessions never carry over between tests, and requests never follow redirects so status codes and
 * Location headers can be asserted.
 */
package net.obtaria.web;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.util.logging.LogManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.obtaria.tools.ajax.AjaxUtils;
import net.obtaria.web.controller.BaseController;

import org.apache.torque.Torque;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The web app of src/main/webapp, with its own web.xml, in embedded Jetty on a free loopback port. */
public class WebAppTest {

  private static Server server;
  private static WebAppContext webapp;
  private static String base;

  /** A controller of the library's users, behind the router. */
  public static class GridController extends BaseController {
    /**
     * Reads the grid parameters from the request and echoes them back as XML; the last test
     * reaches it through /grid/GridServlet.
     */
    public void serviceGrid( HttpServletRequest request, HttpServletResponse response ) throws IOException{
      AjaxUtils.DinamicGridBean grid = WebUtils.getDinamicGridBeanParam( request );
      xmlResponseService( response, new StringBuffer( "<grid offset='" + grid.getOffset() + "' limit='" + grid.getLimit()
        + "' id='" + grid.getId() + "' query='" + grid.getQuery() + "' gap='" + grid.getGap() + "'/>" ) );
    }
  }

  @BeforeClass
  public static void start() throws Exception {
    // Port 0 lets the OS pick a free port; base is then built from the port that the first
    // connector actually bound.
    server = new Server( new InetSocketAddress( "127.0.0.1", 0 ) );
    webapp = new WebAppContext( "src/main/webapp", "/app" );
    // Registers the Jasper initializer so the webapp's JSPs can compile.
    webapp.addEventListener( ContainerInitializer.asContextListener( new JettyJasperInitializer() ) );
    webapp.addServlet( GridController.class, "/grid/*" );
    server.setHandler( webapp );
    server.start();
    base = "http://127.0.0.1:" + ( (ServerConnector)server.getConnectors()[0] ).getLocalPort() + "/app";
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
    // Stopping the server is expected to leave Torque uninitialised.
    assertFalse( Torque.isInit() );
  }

  @Before
  public void newBrowser(){
    // HttpURLConnection keeps session cookies in the default CookieHandler; replacing it drops any
    // session left by earlier requests.
    CookieHandler.setDefault( new CookieManager() );
  }

  private static HttpURLConnection open( String path, String form ) throws IOException {
    HttpURLConnection c = (HttpURLConnection)new URL( base + path ).openConnection();
    // Redirects are not followed, so a 302 and its Location header stay visible to assertions.
    c.setInstanceFollowRedirects( false );
    if ( form != null ){
      // Writing a body turns the request into a POST with the form as its payload.
      c.setDoOutput( true );
      c.getOutputStream().write( form.getBytes( "UTF-8" ) );
    }
    return c;
  }

  private static String body( HttpURLConnection c ) throws IOException {
    // getInputStream throws for error statuses, so those responses are read from the error stream.
    InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
    return new String( in.readAllBytes(), "ISO-8859-1" );
  }

  private static String login( String user, String password ) throws IOException {
    HttpURLConnection c = open( "/login/LoginServlet", "user_param=" + user + "&password_param=" + password );
    // A successful login answers with a redirect; its target is returned for the caller to check.
    assertEquals( 302, c.getResponseCode() );
    return c.getHeaderField( "Location" );
  }

  @Test
  public void anonymousGoesToLoginWhileStaticFilesPassThrough() throws Exception {
    // Anonymous requests are sent to the login servlet, but missing CSS and JS files answer 404
    // rather than a redirect.
    assertEquals( base + "/login/LoginServlet", open( "/", null ).getHeaderField( "Location" ) );
    assertEquals( 404, open( "/css/none.css", null ).getResponseCode() );
    assertEquals( 404, open( "/js/none.js", null ).getResponseCode() );
    assertEquals( 302, open( "/jsp/home.jsp", null ).getResponseCode() );
  }

  @Test
  public void loginShowsFormOnMistakesThenReturnsToPageFirstAskedFor() throws Exception {
    // This first anonymous request is remembered, so the later good login redirects back to it.
    assertEquals( 302, open( "/login/DinamicGridContentServlet", null ).getResponseCode() );
    assertTrue( body( open( "/login/LoginServlet", "user_param=admin&password_param=mala" ) ).indexOf( "password_param" ) != -1 );
    assertTrue( body( open( "/login/LoginServlet", "user_param=&password_param=" ) ).indexOf( "password_param" ) != -1 );
    assertEquals( base + "/login/DinamicGridContentServlet", login( "admin", "admin" ) );
    assertTrue( body( open( "/", null ) ).indexOf( "Hola, admin" ) != -1 );
  }

  @Test
  public void logoutEndsTheSession() throws Exception {
    // With no page asked for first, the login lands on the root.
    assertEquals( base + "/", login( "ana", "ana" ) );
    assertEquals( 200, open( "/", null ).getResponseCode() );
    assertTrue( body( open( "/login/LogoutServlet", null ) ).indexOf( "password_param" ) != -1 );
    assertEquals( base + "/login/LoginServlet", open( "/", null ).getHeaderField( "Location" ) );
  }

  @Test
  public void urlOutsideThePermitIsForbiddenAndUnknownServletNotFound() throws Exception {
    login( "ana", "ana" );
    assertEquals( 403, open( "/xxx/NoSuchServlet", null ).getResponseCode() );
    // Clears ana's session so admin's login starts clean. ana's permit excludes /xxx/, while
    // admin's reaches it and leaves only the missing servlet.
    newBrowser();
    login( "admin", "admin" );
    assertEquals( 404, open( "/xxx/NoSuchServlet", null ).getResponseCode() );
  }

  @Test
  public void gridContentServletReachesTheEntryThatBaseControllerMaps() throws Exception {
    login( "admin", "admin" );
    assertEquals( 200, open( "/login/DinamicGridContentServlet", null ).getResponseCode() );
  }

  @Test
  public void listenerSetsUpLoggingSecurityAndTorque() throws Exception {
    assertNotNull( LogManager.getLogManager().getProperty( "java.util.logging.SimpleFormatter.format" ) );
    assertTrue( webapp.getServletContext().getAttribute( "security_manager" ) instanceof net.obtaria.user.SecurityManager );
    Connection connection = Torque.getConnection();
    // The Torque connection must pass a validity check within one second.
    assertTrue( connection.isValid( 1 ) );
    connection.close();
  }

  @Test
  public void userControllerReadsTheGridParams() throws Exception {
    login( "admin", "admin" );
    HttpURLConnection c = open( "/grid/GridServlet?offset=20&id=clientes&query=nombre%3Dana", null );
    assertEquals( 200, c.getResponseCode() );
    // offset, id and the decoded query come from the URL; limit 10 and gap 0 are what the request
    // yields when those parameters are absent.
    assertEquals( "<grid offset='20' limit='10' id='clientes' query='nombre=ana' gap='0'/>", body( c ) );
  }
}
