/*
 * Tests SecurityManager against an in-memory configuration: a public pattern for /login/ and one
 * user, ana, with a password and a permit pattern.
 */
package net.obtaria.user;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ListResourceBundle;

import net.obtaria.tools.resource.Provider;

import org.junit.Before;
import org.junit.Test;

public class SecurityManagerTest {

  private SecurityManager sm;

  @Before
  public void load() throws Exception {
    // The bundle names the file, and the provider asserts it is asked for exactly that name before
    // serving the properties text.
    sm = SecurityManager.loadSecurity( new ListResourceBundle(){
      protected Object[][] getContents(){
        return new Object[][]{ { "app.security.config.file", "/WEB-INF/security.properties" } };
      }
    }, new Provider(){
      public InputStream getResourceAsStream( String resourceName ){
        assertEquals( "/WEB-INF/security.properties", resourceName );
        return new ByteArrayInputStream( ( "login.servlet=/login/LoginServlet\npublic=^/login/\n"
          + "user.ana.password=secreta\nuser.ana.permit=^/(ventas/|$)\n" ).getBytes() );
      }
    } );
  }

  @Test
  public void permitsPublicUrlsToAllAndTheirOwnToEachUser(){
    assertEquals( "/login/LoginServlet", sm.getLoginServlet() );
    // The public pattern ^/login/ is applied with find, so any caller, even a null or unknown
    // user, reaches login URLs.
    assertTrue( sm.isPermitted( null, "/login/LoginServlet" ) );
    assertFalse( sm.isPermitted( null, "/" ) );
    // ana's pattern ^/(ventas/|$) matches the root and anything under /ventas/, but not /compras/.
    assertTrue( sm.isPermitted( "ana", "/" ) );
    assertTrue( sm.isPermitted( "ana", "/ventas/ListaServlet" ) );
    assertFalse( sm.isPermitted( "ana", "/compras/ListaServlet" ) );
    assertTrue( sm.isPermitted( "pepe", "/login/LogoutServlet" ) );
    // pepe has no password entry, so existUser is false and only public URLs pass.
    assertFalse( sm.isPermitted( "pepe", "/" ) );
  }

  @Test
  public void logsInKnownUserWithRightPasswordOnly(){
    assertTrue( sm.existUser( "ana" ) );
    assertFalse( sm.existUser( "pepe" ) );
    assertFalse( sm.existUser( null ) );
    assertTrue( sm.loginUser( "ana", "secreta" ) );
    assertFalse( sm.loginUser( "ana", "otra" ) );
    // A null password fails because equals on the stored password returns false.
    assertFalse( sm.loginUser( "ana", null ) );
    assertFalse( sm.loginUser( "pepe", "secreta" ) );
    assertFalse( sm.loginUser( null, null ) );
  }
}
