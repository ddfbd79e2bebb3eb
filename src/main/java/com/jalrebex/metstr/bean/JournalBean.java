/*
 * Plain holder for one journal's descriptive data: names, factor, year, circle, publisher,
 * country, language, ISSN, Chinese notes and introduction, category, keywords in two languages and
 * a date string. Every field is a String that stays null until set, and no setter checks or
 * converts its input. CollectJournal extends this class, so any field added here also appears on
 * collected journals.
 */
package com.jalrebex.metstr.bean;

public class JournalBean {

	private String id;
	private String name;
	private String shortName;
	/**
	 * Kept as text, not a number; comparing two factors as strings puts "10.2" before "9.1", so
	 * parse them before sorting.
	 */
	private String factor;
	private String notesCn;
	private String year;
	private String circle;
	private String publisher;
	private String country;
	private String language;
	private String issn;
	private String introCn;
	private String category;
	private String enKeyword;
	private String cnKeyword;
	/**
	 * Holds the date as a ready string; nothing in this class parses or formats it.
	 */
	private String dateStr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getFactor() {
		return factor;
	}

	public void setFactor(String factor) {
		this.factor = factor;
	}

	public String getNotesCn() {
		return notesCn;
	}

	public void setNotesCn(String notesCn) {
		this.notesCn = notesCn;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getCircle() {
		return circle;
	}

	public void setCircle(String circle) {
		this.circle = circle;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getIssn() {
		return issn;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public String getIntroCn() {
		return introCn;
	}

	public void setIntroCn(String introCn) {
		this.introCn = introCn;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getEnKeyword() {
		return enKeyword;
	}

	public void setEnKeyword(String enKeyword) {
		this.enKeyword = enKeyword;
	}

	public String getCnKeyword() {
		return cnKeyword;
	}

	public void setCnKeyword(String cnKeyword) {
		this.cnKeyword = cnKeyword;
	}

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

}
