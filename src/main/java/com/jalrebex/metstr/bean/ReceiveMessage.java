/*
 * Plain result holder: success starts false and msg starts null until the setters are called.
 */
package com.jalrebex.metstr.bean;

/**
 * 接口返回的结果：是否成功、提示文字及附带对象。
 */
public class ReceiveMessage {

	private boolean success;
	private String msg;
	private Object object;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setObject(Object object) {
		this.object = object;
	}

}
