/*
 * Exposes AjaxUtils' grid-filter script builder as a static helper, passing all four arguments
 * through unchanged and returning its buffer.
 */
package net.obtaria.web.helper;

import java.util.logging.Logger;

import net.obtaria.tools.ajax.AjaxUtils;

public class BaseHelper {
	
	private static Logger logger = Logger.getLogger("net.obtaria.web.helper.BaseHelper");
	
	public static StringBuffer buildDinamicGridFilterJs(int callNumber, String gridName, String filterField,
			String valSearched) {

		return AjaxUtils.buildDinamicGridFilterJs(callNumber, gridName, filterField, valSearched);
		
	}	

}
