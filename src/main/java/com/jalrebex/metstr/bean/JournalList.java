/*
 * One page of journal search results together with the total result count, the page count and a
 * search number.
 */
package com.jalrebex.metstr.bean;

import java.util.ArrayList;

public class JournalList {

	private int totalNum;
	private int totalPage;
	private String searchNo;
	/**
	 * Starts empty and has no setter; results are added through the same list that getJournalList
	 * returns.
	 */
	private ArrayList<JournalBean> journalList = new ArrayList<JournalBean>();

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

	public void setSearchNo(String searchNo) {
		this.searchNo = searchNo;
	}

	public ArrayList<JournalBean> getJournalList() {
		return journalList;
	}

}
