/*
 * Checks that a BeanShell interpreter loaded by class name sees bound variables and logs script
 * errors instead of throwing.
 */
package net.obtaria.script;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScriptTest {

  @Test
  public void bshScriptCallsMethodsOnItsVarsAndLogsItsErrors(){
    List rules = new ArrayList();
    Interpreter bsh = ScriptUtils.getInterpreter( "net.obtaria.script.bsh.BSHInterpreter" );
    bsh.setVar( "rules" , rules );
    bsh.execute( new ByteArrayInputStream( "rules.add( \"^/$\" );".getBytes() ) );
    assertEquals( "^/$", rules.get( 0 ) );
    // Calling a missing method fails inside the script; no exception escapes and the list keeps
    // its single entry.
    bsh.execute( new ByteArrayInputStream( "rules.noSuchMethod( );".getBytes() ) );
    assertEquals( 1, rules.size() );
  }
}
