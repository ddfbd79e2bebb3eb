/*
 * Holds an HTTP status code fixed at construction and a response entity that stays null until
 * setEntity is called.
 */
package com.jalrebex.metstr.util;

import org.apache.http.HttpEntity;

public class HttpResult {
	private int statusCode;//返回码
	private HttpEntity entity;//返回的实体

	public HttpResult(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public HttpEntity getEntity() {
		return entity;
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}
}
