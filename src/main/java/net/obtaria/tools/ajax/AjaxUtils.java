/*
 * Builds data for a dynamic grid: a holder for its paging and filter parameters, and JavaScript
 * that reloads a grid's content over XMLHttpRequest. The filter script calls the grid content
 * servlet through a page-relative URL and writes the response into the element named by the grid.
 * toJsString turns every value embedded in the script into an escaped, single-quoted JavaScript
 * literal.
 */
package net.obtaria.tools.ajax;

public class AjaxUtils {

  private static final String DINAMIC_GRID_CONTENT_SERVLET = "DinamicGridContentServlet";

  //parametros standards del DinamicGrid
  public static class DinamicGridBean {
    private int offset;
    private int limit;
    private String id;
    private String query;
    private int gap;

    public DinamicGridBean( int offset, int limit, String id, String query, int gap ){
      this.offset = offset;
      this.limit = limit;
      this.id = id;
      this.query = query;
      this.gap = gap;
    }

    public int getOffset(){
      return offset;
    }

    public int getLimit(){
      return limit;
    }

    public String getId(){
      return id;
    }

    public String getQuery(){
      return query;
    }

    public int getGap(){
      return gap;
    }
  }

  public static DinamicGridBean buildDinamicGridBean( int offset, int limit, String id, String query, int gap ){
    return new DinamicGridBean( offset, limit, id, query, gap );
  }

  /**
   * Script que pide al DinamicGridContentServlet (relativo a la pagina) el contenido del grid filtrado
   * por filterField=valSearched y lo pone en el elemento con id gridName.
   */
  public static StringBuffer buildDinamicGridFilterJs( int callNumber, String gridName, String filterField, String valSearched ){
    // callNumber keeps the variable name unique when several filter scripts share a page; 3 gives
    // dinamicGridFilterReq3.
    String req = "dinamicGridFilterReq" + callNumber;
    String grid = toJsString( gridName );
    StringBuffer js = new StringBuffer();
    js.append( "var " ).append( req ).append( " = new XMLHttpRequest();\n" );
    // Offset is fixed at 0, so a filter always restarts at the first page; filterField and
    // valSearched are joined with '=' and URI-encoded in the browser.
    js.append( req ).append( ".open('GET', '" ).append( DINAMIC_GRID_CONTENT_SERVLET ).append( "?id=' + encodeURIComponent(" ).append( grid )
      .append( ") + '&offset=0&query=' + encodeURIComponent(" ).append( toJsString( filterField + "=" + valSearched ) ).append( "), true);\n" );
    js.append( req ).append( ".onreadystatechange = function(){\n" );
    js.append( "  if ( " ).append( req ).append( ".readyState == 4 ) document.getElementById(" ).append( grid ).append( ").innerHTML = " )
      .append( req ).append( ".responseText;\n" );
    js.append( "};\n" );
    js.append( req ).append( ".send(null);\n" );
    return js;
  }

  //literal de cadena javascript entre comillas simples
  private static String toJsString( String value ){
    // Backslash, single quote and double quote each get a backslash, and CR and LF become \r and
    // \n, so O'Brien\ turns into 'O\'Brien\\'; a null value becomes 'null'.
    return "'" + String.valueOf( value ).replaceAll( "([\\\\'\"])", "\\\\$1" ).replaceAll( "\r", "\\\\r" ).replaceAll( "\n", "\\\\n" ) + "'";
  }
}
