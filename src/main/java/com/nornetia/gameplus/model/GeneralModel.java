/*
 * Mutable base for server replies holding result and message; subclasses inherit both fields
 * through these accessors.
 */
package com.nornetia.gameplus.model;

/**
 * 服务器回复：result 为 "1" 时失败，message 为提示
 */
public class GeneralModel {

	private String result;
	private String message;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
