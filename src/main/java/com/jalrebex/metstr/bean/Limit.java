/*
 * Named group of key/value options; the list starts empty and is filled through the live list that
 * getList returns.
 */
package com.jalrebex.metstr.bean;

import java.util.ArrayList;
import java.util.List;

public class Limit {

	private String type;
	private List<MyMap> list = new ArrayList<MyMap>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<MyMap> getList() {
		return list;
	}

}
