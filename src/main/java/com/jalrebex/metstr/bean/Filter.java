/*
 * Groups selectable key/value options under one type name, with an expanded flag for whether the
 * group is shown open.
 */
package com.jalrebex.metstr.bean;

import java.util.ArrayList;
import java.util.List;

public class Filter {

	private String type;
	private boolean expanded;
	/**
	 * Created empty and never replaced; callers fill and clear it through getList, which returns
	 * this same list.
	 */
	private List<MyMap> list = new ArrayList<MyMap>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public List<MyMap> getList() {
		return list;
	}

}
