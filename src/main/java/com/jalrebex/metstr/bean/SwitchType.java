/*
 * Serializable option with a selected flag, a description fixed by the constructor (there is no
 * setter for it) and an optional arg1 that stays null until set. No serialVersionUID is declared.
 */
package com.jalrebex.metstr.bean;

import java.io.Serializable;

public class SwitchType implements Serializable {

	private boolean selected;
	private String description;
	private String arg1;

	public SwitchType(boolean selected, String description) {
		this.selected = selected;
		this.description = description;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getDescription() {
		return description;
	}

	public String getArg1() {
		return arg1;
	}

	public void setArg1(String arg1) {
		this.arg1 = arg1;
	}

}
