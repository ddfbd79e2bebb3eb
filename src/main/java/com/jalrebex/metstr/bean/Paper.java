/*
 * Carries the text of one paper as five strings: a title, a translated title, an abstract,
 * keywords and a weight. Each string has a plain getter and setter.
 */
package com.jalrebex.metstr.bean;

public class Paper {

	/** 标题 */
	private String title;
	/** 目标标题 */
	private String transTitle;
	/** 摘要 */
	private String abstractContent;
	/** 关键 */
	private String keyword;
	/** 权重 */
	private String weight;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTransTitle() {
		return transTitle;
	}

	public void setTransTitle(String transTitle) {
		this.transTitle = transTitle;
	}

	public String getAbstractContent() {
		return abstractContent;
	}

	public void setAbstractContent(String abstractContent) {
		this.abstractContent = abstractContent;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getWeight() {
		return weight;
	}

	/**
	 * Weight is held as a String, so callers must parse it themselves before comparing or sorting
	 * by it.
	 */
	public void setWeight(String weight) {
		this.weight = weight;
	}

}
