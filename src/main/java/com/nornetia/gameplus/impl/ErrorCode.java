/*
 * Integer result codes; -2 marks a network failure, and 18 is the code on which the login
 * callbacks call GamePlus.resetSecureKey.
 */
package com.nornetia.gameplus.impl;

/**
 * 账号请求的错误码，与服务器回复的 code 一致
 */
public class ErrorCode {

	public static final int SUCCESS = 0;
	public static final int UNKOWN = 1;
	public static final int INVALID_PARAM = 2;
	public static final int LOGIN_STATUS_INVALID = 3;
	public static final int NOT_REGISTER = 6;
	public static final int HANDSHAKE_FAILED = 18;
	public static final int NETWORK_ERROR = -2;
}
