/*
 * Global settings taken from system properties when the class loads, the shared file locations on
 * external storage, and two helpers that broadcast a message model.
 */
package com.belvatro.android.gt.sdk.push.config;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.belvatro.android.gt.sdk.push.GTPushConfig;
import com.belvatro.android.gt.sdk.push.model.MessageModel;
import com.belvatro.android.gt.sdk.push.util.StringUtils;

import java.io.File;

public class Config {

	/** 推送、分享服务器地址，由系统属性 gameplus.server 设置 */
	public static String DOMAIN = System.getProperty("gameplus.server", "http://127.0.0.1:18931");

	public static String GSHARE_DOMAIN = DOMAIN;

	/** 推送请求的 3DES 密钥（24字节），由系统属性 gameplus.push.key 设置，与推送服务器相同 */
	public static String PUSH_KEY = System.getProperty("gameplus.push.key", "gameplus-push-stand-in-k");

	/** 推送ID文件，同一设备上的应用共用 */
	public static File FILE_PUSH_ID = new File(Environment.getExternalStorageDirectory(), "gameplus/push/pushid");

	/** 弹出图片的缓存目录 */
	public static File FILE_PUSH_IMG = new File(Environment.getExternalStorageDirectory(), "gameplus/push/img");

	/** 通知 GTPushActivity 刷新 */
	public static void displayMessage(Context context, MessageModel model) {
		// An implicit broadcast with no target package, so any receiver registered for this action
		// gets it.
		Intent intent = new Intent("com.belvatro.android.gt.sdk.push.DISPLAY_MESSAGE");
		intent.putExtra("PUSH_MESSAGE", model);
		context.sendBroadcast(intent);
	}

	/** 应用自定义消息（类型 5）广播给消息所属包名的游戏，包名为空时广播给本游戏 */
	public static void displayAppMessage(Context context, String packageName, MessageModel model) {
		// A package "com.x.y" gives action "com.x.y.GT_PUSH_MESSAGE". The extra key here is
		// "message", not the "PUSH_MESSAGE" used elsewhere.
		Intent intent = new Intent(StringUtils.isNull(packageName) ? GTPushConfig.getAppPushActionName(context)
				: packageName + ".GT_PUSH_MESSAGE");
		intent.putExtra("message", model);
		context.sendBroadcast(intent);
	}
}
