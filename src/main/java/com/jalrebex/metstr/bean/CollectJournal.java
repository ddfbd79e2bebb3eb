/*
 * Extends the journal record with the fields of a saved favorite: its own collect id, the time it
 * was collected, and a selected flag that starts false for choosing items in a list.
 */
package com.jalrebex.metstr.bean;

/**
 * 收藏的期刊。
 */
public class CollectJournal extends JournalBean {

	private String collectId;
	private String collectTime;
	private boolean selected;

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	public void setCollectTime(String collectTime) {
		this.collectTime = collectTime;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
