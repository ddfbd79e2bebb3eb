/*
 * Plain holder for one record with an id, English and Chinese titles, journal name, year and
 * level, all kept as strings that stay null until set.
 */
package com.jalrebex.metstr.bean;

public class CtebmBean {

	private String id;
	private String enTitle;
	private String cnTitle;
	private String journalName;
	/**
	 * year and level are text, so comparing them orders by characters, not value: "10" sorts
	 * before "9".
	 */
	private String year;
	private String level;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEnTitle() {
		return enTitle;
	}

	public void setEnTitle(String enTitle) {
		this.enTitle = enTitle;
	}

	public String getCnTitle() {
		return cnTitle;
	}

	public void setCnTitle(String cnTitle) {
		this.cnTitle = cnTitle;
	}

	public String getJournalName() {
		return journalName;
	}

	public void setJournalName(String journalName) {
		this.journalName = journalName;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

}
