/*
 * Persisted row for one full-text download: which abstract it came from, its category, title and
 * time, all strings. Saving, querying and deleting are inherited from LitePal's DataSupport, which
 * maps each field to a column, so renaming a field changes which column its data lives in.
 */
package com.jalrebex.metstr.bean;

import org.litepal.crud.DataSupport;

/**
 * 全文下载记录（LitePal 模型，表由 LitePal 按 assets/litepal.xml 创建）。
 */
public class DownloadRecord extends DataSupport {

	private String abstractId;
	private String category;
	private String title;
	private String time;

	public String getAbstractId() {
		return abstractId;
	}

	public void setAbstractId(String abstractId) {
		this.abstractId = abstractId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
