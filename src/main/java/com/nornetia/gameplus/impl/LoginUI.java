/*
 * Shares one LoginCallback through a public static field, which is null until assigned.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.callback.LoginCallback;

/**
 * 登录入口：游戏的登录回调
 */
public class LoginUI {

	public static LoginCallback callback;
}
