/*
 * Describes one literature record. It holds an id, titles in Chinese and in another language,
 * year, source, page number, impact factor, author, abstract, abstract link, author address, ISSN
 * and evidence strength. Every value is a String, including year, page number and factor, so
 * nothing is parsed or checked here. The class implements Serializable, so instances can be
 * written with standard Java object serialization.
 */
package com.jalrebex.metstr.bean;

import java.io.Serializable;

/**
 * Fields are protected rather than private, so subclasses and classes in this package can read and
 * write them directly without the accessors.
 */
public class TextBean implements Serializable{
	/** 主键 */
	protected String id;
	/** 中文标题 */
	protected String titleCn;
	/** 标题 */
	protected String title;
	/** 年份 */
	protected String year;
	/** 来源 */
	protected String bookname;
	/** 页码 */
	protected String pageNo;
	/** 影响因子 */
	protected String factor;
	/** 作者 */
	protected String author;
	/** 英文摘要 */
	protected String abstractEn;
	/** 摘要网址 */
	protected String abstarctUrl;
	/** 论文作者地址 */
	protected String authorAdd;
	/** issn号 */
	protected String issnNo;
	/** 文献证据强度 */
	protected String evidenceStrength;
	/**
	 * id is only a stored value: equals and hashCode are not overridden, so two instances with the
	 * same id still compare as different objects.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitleCn() {
		return titleCn;
	}
	public void setTitleCn(String titleCn) {
		this.titleCn = titleCn;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getBookname() {
		return bookname;
	}
	public void setBookname(String bookname) {
		this.bookname = bookname;
	}
	public String getPageNo() {
		return pageNo;
	}
	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
	public String getFactor() {
		return factor;
	}
	public void setFactor(String factor) {
		this.factor = factor;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getAbstractEn() {
		return abstractEn;
	}
	public void setAbstractEn(String abstractEn) {
		this.abstractEn = abstractEn;
	}
	public String getAbstarctUrl() {
		return abstarctUrl;
	}
	public void setAbstarctUrl(String abstarctUrl) {
		this.abstarctUrl = abstarctUrl;
	}
	public String getAuthorAdd() {
		return authorAdd;
	}
	public void setAuthorAdd(String authorAdd) {
		this.authorAdd = authorAdd;
	}
	public String getIssnNo() {
		return issnNo;
	}
	public void setIssnNo(String issnNo) {
		this.issnNo = issnNo;
	}
	public String getEvidenceStrength() {
		return evidenceStrength;
	}
	public void setEvidenceStrength(String evidenceStrength) {
		this.evidenceStrength = evidenceStrength;
	}
	
	
}
