/*
 * Immutable holder of an int result, a token and a message, set once in the constructor and
 * exposed through getters.
 */
package com.nornetia.gameplus.impl;

/**
 * 票据、注销等请求的结果
 */
public class GHomeInfo {

	private final int result;
	private final String token;
	private final String msg;

	public GHomeInfo(int result, String token, String msg) {
		this.result = result;
		this.token = token;
		this.msg = msg;
	}

	public int getResult() {
		return result;
	}

	public String getToken() {
		return token;
	}

	public String getMsg() {
		return msg;
	}
}
