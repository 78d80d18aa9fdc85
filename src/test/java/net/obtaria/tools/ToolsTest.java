/*
 * Tests the lenient number parsing of Utils and the grid filter script built by AjaxUtils.
 */
package net.obtaria.tools;

import static org.junit.Assert.*;

import net.obtaria.tools.ajax.AjaxUtils;

import org.junit.Test;

public class ToolsTest {

  @Test
  public void missingOrNonNumericParamIsZero(){
    assertEquals( 12, Utils.getIntParam( "12" ) );
    // parseInt throws NumberFormatException on null, which maps to 0; getDoubleParam gets a
    // NullPointerException instead and catches it as RuntimeException.
    assertEquals( 0, Utils.getIntParam( null ) );
    assertEquals( 0, Utils.getIntParam( "doce" ) );
    assertEquals( 1.5, Utils.getDoubleParam( "1.5" ), 0 );
    assertEquals( 0, Utils.getDoubleParam( null ), 0 );
    assertEquals( 0, Utils.getDoubleParam( "x" ), 0 );
  }

  @Test
  public void filterScriptAsksGridContentAndQuotesValues(){
    String js = AjaxUtils.buildDinamicGridFilterJs( 3, "clientes", "nombre", "O'Brien\\" ).toString();
    assertTrue( js, js.startsWith( "var dinamicGridFilterReq3 = new XMLHttpRequest();" ) );
    // The single quote and the trailing backslash of O'Brien\ each gain a backslash inside the
    // JavaScript literal.
    assertTrue( js, js.indexOf( "dinamicGridFilterReq3.open('GET', 'DinamicGridContentServlet?id=' + encodeURIComponent('clientes')"
      + " + '&offset=0&query=' + encodeURIComponent('nombre=O\\'Brien\\\\'), true);" ) != -1 );
    assertTrue( js, js.indexOf( "document.getElementById('clientes').innerHTML = dinamicGridFilterReq3.responseText;" ) != -1 );
    assertTrue( js, js.endsWith( "dinamicGridFilterReq3.send(null);\n" ) );
  }
}
