package net.obtaria.script;

public class ScriptUtils {

  //nueva instancia de la clase Interpreter indicada
  public static Interpreter getInterpreter( String className ){
    try{
      // Needs a public no-argument constructor; any failure is rethrown as an unchecked
      // RuntimeException.
      return (Interpreter)Class.forName( className ).newInstance();
    }catch( Exception e ){
      throw new RuntimeException( "No se ha podido crear el interprete " + className, e );
    }
  }
}
