/*
 * One page of text search results with the total result count, the page count and a search number.
 * The list starts empty, has no setter, and is filled through the list that getTextList returns.
 */
package com.jalrebex.metstr.bean;

import java.util.ArrayList;

public class TextList {

	private int totalNum;
	private int totalPage;
	private String searchNo;
	private ArrayList<TextBean> textList = new ArrayList<TextBean>();

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public String getSearchNo() {
		return searchNo;
	}

	public void setSearchNo(String searchNo) {
		this.searchNo = searchNo;
	}

	public ArrayList<TextBean> getTextList() {
		return textList;
	}

}
