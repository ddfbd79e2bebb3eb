/*
 * Plain holder for one update offer: version name, size, download URL, change log and a download
 * flag, all strings that stay null until set. size is kept as text and is not parsed here.
 */
package com.jalrebex.metstr.bean;

/**
 * 版本更新信息。
 */
public class Update {

	private String versionName;
	private String size;
	private String downloadUrl;
	private String updateLog;
	private String downloadFlag;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public void setDownloadFlag(String downloadFlag) {
		this.downloadFlag = downloadFlag;
	}

}
