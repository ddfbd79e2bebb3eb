/*
 * Holds a list of CtebmBean records together with a totalNum count and a searchNo string, each
 * exposed through a plain getter and setter.
 */
package com.jalrebex.metstr.bean;

import java.util.ArrayList;

public class CtebmBeanList {
	
	private int totalNum;
	private String searchNo;
	/**
	 * The list starts empty, so getCtebmList returns a usable list until setCtebmList replaces it.
	 */
	private ArrayList<CtebmBean> ctebmList = new ArrayList<CtebmBean>();
	
	public int getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	public String getSearchNo() {
		return searchNo;
	}
	public void setSearchNo(String searchNo) {
		this.searchNo = searchNo;
	}
	public ArrayList<CtebmBean> getCtebmList() {
		return ctebmList;
	}
	public void setCtebmList(ArrayList<CtebmBean> ctebmList) {
		this.ctebmList = ctebmList;
	}

}
