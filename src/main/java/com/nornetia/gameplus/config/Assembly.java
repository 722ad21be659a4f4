/*
 * Holds process-wide static switches for the login screen that any code may read or change;
 * getAutoLogin ignores its context and returns the autoLogin field.
 */
package com.nornetia.gameplus.config;

import android.content.Context;

/**
 * 登录界面的装配选项
 */
public class Assembly {

	/** 全屏登录（LoginActivity），否则为登录框（LoginDialog） */
	public static boolean isFullscreen = false;

	/** 全屏登录时隐藏状态栏 */
	public static boolean appFullScreen = false;

	/** 竖屏布局 */
	public static boolean isPortrait = false;

	/** 登录成功后关闭首页 */
	public static boolean closeLoadingWindowAfterLogin = true;

	/** 自动登录：关闭登录框时已保存的登录算作成功 */
	public static boolean autoLogin = true;

	public static boolean getAutoLogin(Context context) {
		return autoLogin;
	}
}
