/*
 * Plain holder for one content item: id, English title, year, author, English key points and
 * answer, and an abstract URL. Every field is a string that stays null until set, and no setter
 * checks its input.
 */
package com.jalrebex.metstr.bean;

public class FebmContentBean {

	private String id;
	private String titleEn;
	private String year;
	private String author;
	private String importantDotEn;
	private String answerEn;
	/**
	 * The field, getter and setter all use the spelling abstarctUrl, so change all three together
	 * or not at all.
	 */
	private String abstarctUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitleEn() {
		return titleEn;
	}

	public void setTitleEn(String titleEn) {
		this.titleEn = titleEn;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getImportantDotEn() {
		return importantDotEn;
	}

	public void setImportantDotEn(String importantDotEn) {
		this.importantDotEn = importantDotEn;
	}

	public String getAnswerEn() {
		return answerEn;
	}

	public void setAnswerEn(String answerEn) {
		this.answerEn = answerEn;
	}

	public String getAbstarctUrl() {
		return abstarctUrl;
	}

	public void setAbstarctUrl(String abstarctUrl) {
		this.abstarctUrl = abstarctUrl;
	}

}
