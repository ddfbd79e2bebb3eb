/*
 * Plain holder pairing an entry's content text with its group heading and group number; nothing
 * here ties section to time, so callers must keep the two consistent.
 */
package com.jalrebex.metstr.bean;

/**
 * 期刊馆藏：time 为年份（分组标题），section 为分组序号。
 */
public class JournalDate {

	private String content;
	private String time;
	private int section;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

}
