/*
 * Extends a text record with the fields of a saved document: its collect id, the time it was saved
 * as a string, the product category, and a selected flag for multi-selection that starts as false.
 */
package com.jalrebex.metstr.bean;

/**
 * 收藏的文献。category 为产品：B=FMRS，C=FEBM，D=CTEBM。
 */
public class CollectDoc extends TextBean {

	private String collectId;
	private String collectTime;
	private String category;
	private boolean selected;

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	public String getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(String collectTime) {
		this.collectTime = collectTime;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
