/*
 * Holds a total count and the theme results of one page. The class is Serializable and declares no
 * serialVersionUID, so any field change makes earlier cached files unreadable.
 */
package com.jalrebex.metstr.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主题词检索结果，第一页以"themelist1"为文件名缓存。
 */
public class ThemeList implements Serializable {

	private int totalNum;
	private ArrayList<ThemeBean> themeList = new ArrayList<ThemeBean>();

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public ArrayList<ThemeBean> getThemeList() {
		return themeList;
	}

}
