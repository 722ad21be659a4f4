/*
 * Distinct integer codes 1 through 6 name each follow-up action; callers compare them by value.
 */
package com.nornetia.gameplus.impl;

/**
 * 一键注册流程结束后的下一步
 */
public class WorkFlowAction {

	public static final int LOGIN = 1;
	public static final int UPDATE = 2;
	public static final int REGISTER = 3;
	public static final int ACTIVE = 4;
	public static final int ShowUpdateVerifyCode = 5;
	public static final int ShowVerifyCode = 6;
}
