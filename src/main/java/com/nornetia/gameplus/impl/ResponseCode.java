/*
 * Gathers integer result codes as public static constants for use across classes.
 */
package com.nornetia.gameplus.impl;

public class ResponseCode {

	/** 登录状态失效，作为登录框的消息码 */
	public static final int LOGIN_STATUS_INVALID = 2001;
}
