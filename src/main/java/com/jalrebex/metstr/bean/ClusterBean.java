/*
 * Plain holder for one cluster entry: English and Chinese names, a key and a count. All four are
 * kept as strings with no parsing or checks, so a reader that needs num as a number must parse it.
 */
package com.jalrebex.metstr.bean;

public class ClusterBean {

	private String enName;
	private String cnName;
	private String key;
	private String num;

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

}
