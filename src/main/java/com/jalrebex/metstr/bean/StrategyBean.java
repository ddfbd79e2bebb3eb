/*
 * Holds one search strategy as five strings: a search number, a total count, a name, a keyword and
 * a text. Each has a plain getter and setter.
 */
package com.jalrebex.metstr.bean;

public class StrategyBean {
	private String searchNo;
	/**
	 * totalNum is a String here, unlike the int field of the same name in CtebmBeanList, so
	 * callers moving values between the two convert them themselves.
	 */
	private String totalNum;
	private String sName;
	private String kWord;
	private String sText;

	public String getSearchNo() {
		return searchNo;
	}

	public void setSearchNo(String searchNo) {
		this.searchNo = searchNo;
	}

	public String getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	public String getsName() {
		return sName;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public String getkWord() {
		return kWord;
	}

	public void setkWord(String kWord) {
		this.kWord = kWord;
	}

	public String getsText() {
		return sText;
	}

	public void setsText(String sText) {
		this.sText = sText;
	}

}
