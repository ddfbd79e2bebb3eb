/*
 * Node of a tree list. It holds its own ids, its parent's tree id, a label, its level, its
 * parent's level, and flags for whether it has children, whether they are loaded and whether it is
 * expanded. Child nodes are kept in a list that the node owns.
 */
package com.jalrebex.metstr.bean;

import java.util.ArrayList;

/**
 * 树形列表的节点。childrenList 在新建时即为空列表。
 */
public class TreeBean {

	private String id;
	private String treeId;
	private String treeParentId;
	private String label;
	private int level;
	private int parentLevel;
	private boolean haveChildren;
	/**
	 * The flags are independent fields. Nothing here sets loadedChildren when childrenList is
	 * filled or clears expanded when a node has no children, so callers must update them together.
	 */
	private boolean loadedChildren;
	private boolean expanded;
	/**
	 * No setter; getChildrenList returns this live list, so adding to it changes the node itself.
	 */
	private ArrayList<TreeBean> childrenList = new ArrayList<TreeBean>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTreeId() {
		return treeId;
	}

	public void setTreeId(String treeId) {
		this.treeId = treeId;
	}

	public String getTreeParentId() {
		return treeParentId;
	}

	public void setTreeParentId(String treeParentId) {
		this.treeParentId = treeParentId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setParentLevel(int parentLevel) {
		this.parentLevel = parentLevel;
	}

	public boolean isHaveChildren() {
		return haveChildren;
	}

	public void setHaveChildren(boolean haveChildren) {
		this.haveChildren = haveChildren;
	}

	public boolean isLoadedChildren() {
		return loadedChildren;
	}

	public void setLoadedChildren(boolean loadedChildren) {
		this.loadedChildren = loadedChildren;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public ArrayList<TreeBean> getChildrenList() {
		return childrenList;
	}

}
