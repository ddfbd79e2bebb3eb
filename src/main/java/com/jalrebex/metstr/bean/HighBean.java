/*
 * Describes one condition of a combined search: a logic code, a MyMap search item and a search
 * word, each kept with a plain getter and setter.
 */
package com.jalrebex.metstr.bean;

public class HighBean {
	/** 布尔逻辑类型*/
	/** 与 */
	public final static int AND = 0;
	/** 或 */
	public final static int OR = 1;
	/** 非 */
	public final static int NOT = 2;
	
	/** 布尔逻辑类型*/
	private int logic;
	private MyMap searchItem;
	private String searchWord;
	public int getLogic() {
		return logic;
	}
	/**
	 * The setter stores any int. Only 0, 1 and 2 have named constants above.
	 */
	public void setLogic(int logic) {
		this.logic = logic;
	}
	public MyMap getSearchItem() {
		return searchItem;
	}
	public void setSearchItem(MyMap searchItem) {
		this.searchItem = searchItem;
	}
	public String getSearchWord() {
		return searchWord;
	}
	public void setSearchWord(String searchWord) {
		this.searchWord = searchWord;
	}
	
	

}
