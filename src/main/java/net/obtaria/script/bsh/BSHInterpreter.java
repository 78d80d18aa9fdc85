/*
 * Adapts a BeanShell interpreter to the Interpreter contract. Each instance holds one
 * bsh.Interpreter, so variables bound by setVar stay visible to every later execute call. Binding
 * and evaluation errors are logged at SEVERE and swallowed, so callers get no signal that a call
 * failed.
 */
package net.obtaria.script.bsh;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import bsh.EvalError;

import net.obtaria.script.Interpreter;

public class BSHInterpreter implements Interpreter {

  private static Logger logger = Logger.getLogger("net.obtaria.script.bsh.BSHInterpreter");

  private bsh.Interpreter interpreter = new bsh.Interpreter();

  public void setVar( String name, Object value ){
    try{
      interpreter.set( name, value );
    }catch( EvalError e ){
      logger.log(Level.SEVERE,"Excepcion asignando la variable " + name + " : " + e.getMessage(), e);
    }
  }

  public void execute( InputStream script ){
    try{
      interpreter.eval( new InputStreamReader( script ) );
    }catch( EvalError e ){
      logger.log(Level.SEVERE,"Excepcion ejecutando el script : " + e.getMessage(), e);
    }
  }
}
