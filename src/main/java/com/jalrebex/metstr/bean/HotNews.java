/*
 * Serializable holder for one news item's title, content URL and image URL. No serialVersionUID is
 * declared, so adding or renaming a field makes previously cached copies fail to deserialize.
 */
package com.jalrebex.metstr.bean;

import java.io.Serializable;

/**
 * 天天看新闻，以"newslist"为文件名缓存。
 */
public class HotNews implements Serializable {

	private String title;
	private String contentUrl;
	private String imgUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
