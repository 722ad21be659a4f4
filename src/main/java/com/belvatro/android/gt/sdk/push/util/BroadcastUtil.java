/*
 * Sends a broadcast that also reaches apps in the stopped state.
 */
package com.belvatro.android.gt.sdk.push.util;

import android.content.Context;
import android.content.Intent;

public class BroadcastUtil {

	/** 也送到未启动过的应用 */
	public static void sendBroadcast(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(intent);
	}
}
