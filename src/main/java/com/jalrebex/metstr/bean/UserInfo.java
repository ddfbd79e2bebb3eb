/*
 * Serializable record of the signed-in user. It holds a login flag, account and profile details,
 * the stored login account and password, counts of collected documents, collected journals,
 * requested documents and history records, and the access letters. The counts are strings, not
 * numbers, so they must be parsed before doing arithmetic.
 */
package com.jalrebex.metstr.bean;

import java.io.Serializable;

/**
 * 登录用户信息，以"user"为文件名保存。userAccess 为已购模块的字母（A/B/C/D）。
 */
public class UserInfo implements Serializable {

	/**
	 * Starts false, so a freshly created UserInfo counts as signed out until setLogin(true) is
	 * called.
	 */
	private boolean login;
	private String userAccount;
	private String userName;
	private String userPhone;
	private String userOffice;
	private String companyName;
	private String endDate;
	private String email;
	private String loginAccount;
	private String pwd;
	private String city;
	private String collectDocNum;
	private String collectJournalNum;
	private String requestDocNum;
	private String historyRecordNum;
	/**
	 * Null until set; callers that test for a letter with contains must check for null first.
	 */
	private String userAccess;

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserOffice() {
		return userOffice;
	}

	public void setUserOffice(String userOffice) {
		this.userOffice = userOffice;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCollectDocNum() {
		return collectDocNum;
	}

	public void setCollectDocNum(String collectDocNum) {
		this.collectDocNum = collectDocNum;
	}

	public String getCollectJournalNum() {
		return collectJournalNum;
	}

	public void setCollectJournalNum(String collectJournalNum) {
		this.collectJournalNum = collectJournalNum;
	}

	public String getRequestDocNum() {
		return requestDocNum;
	}

	public void setRequestDocNum(String requestDocNum) {
		this.requestDocNum = requestDocNum;
	}

	public void setHistoryRecordNum(String historyRecordNum) {
		this.historyRecordNum = historyRecordNum;
	}

	public String getUserAccess() {
		return userAccess;
	}

	public void setUserAccess(String userAccess) {
		this.userAccess = userAccess;
	}

}
