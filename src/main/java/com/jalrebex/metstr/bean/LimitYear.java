/*
 * One named year range with start and end years kept as strings, plus a selected flag that starts
 * false. Nothing checks that startYear is not after endYear or that either value is a number.
 */
package com.jalrebex.metstr.bean;

public class LimitYear {

	private String name;
	private String startYear;
	private String endYear;
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartYear() {
		return startYear;
	}

	public void setStartYear(String startYear) {
		this.startYear = startYear;
	}

	public String getEndYear() {
		return endYear;
	}

	public void setEndYear(String endYear) {
		this.endYear = endYear;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
