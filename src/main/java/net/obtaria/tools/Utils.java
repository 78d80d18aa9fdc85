package net.obtaria.tools;

public class Utils {

  //el numero que contiene el parametro, 0 si falta o no es numerico
  public static int getIntParam( String param ){
    try{
      // parseInt(null) throws NumberFormatException too, so a missing parameter also gives 0.
      return Integer.parseInt( param );
    }catch( NumberFormatException e ){
      return 0;
    }
  }

  public static double getDoubleParam( String param ){
    try{
      return Double.parseDouble( param );
    }catch( RuntimeException e ){//NullPointerException o NumberFormatException
      return 0;
    }
  }
}
