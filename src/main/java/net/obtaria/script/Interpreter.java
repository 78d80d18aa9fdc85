/*
 * Contract for script engines: bind named variables, then run a script read from a stream.
 */
package net.obtaria.script;

import java.io.InputStream;

public interface Interpreter {

  public void setVar( String name, Object value );

  public void execute( InputStream script );
}
