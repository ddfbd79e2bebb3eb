/*
 * Groups string constants that other code uses as keys. FILTER here has the same value, "filter",
 * as UIHelper.FILTER_SEARCH.
 */
package com.jalrebex.metstr.common;

public class FileHelper {
	
	
	public final static String FEBM_MAIN_FILTER = "febm_main_filter";
	
	public final static String FEBM_YEAR = "febm_year";
	
	public final static String FILTER = "filter";
	
	/** 高级检索URL列表*/
	public final static String HIGH_SEARCH_LIMIT = "high_search_limit";
	/** 高级检索搜索字段列表*/
	public final static String HIGH_SEARCH_ITEM = "high_search_item";
	
	public final static String VICE_THEME = "vice_theme";
}
