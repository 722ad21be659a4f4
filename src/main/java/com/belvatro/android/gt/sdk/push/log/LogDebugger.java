/*
 * Wraps android.util.Log behind the static logEnabled flag, which defaults to false, so nothing is
 * written until GTPushConfig.setLogEnabled(true). print, println and exception use the "GamePlus"
 * tag, while the others take a tag.
 */
package com.belvatro.android.gt.sdk.push.log;

import android.util.Log;

/**
 * 日志输出，由 setLogEnabled 开关
 */
public class LogDebugger {

	private static final String TAG = "GamePlus";

	public static boolean logEnabled = false;

	public static void println(String msg) {
		if (logEnabled) {
			Log.i(TAG, msg);
		}
	}

	public static void print(String msg) {
		println(msg);
	}

	public static void info(String tag, String msg) {
		if (logEnabled) {
			Log.i(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (logEnabled) {
			Log.d(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (logEnabled) {
			Log.e(tag, msg);
		}
	}

	public static void exception(String msg) {
		if (logEnabled) {
			// A null message is written as the text "null".
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
