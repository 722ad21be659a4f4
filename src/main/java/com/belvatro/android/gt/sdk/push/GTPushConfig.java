/*
 * Public push entry point. init reads the device's push ID from the shared file, creates one
 * through IMEIUtil when it is absent or empty, and starts GTPushService with it. It then reports
 * through the callback whether the ID is new, and any exception ends in onError. The other methods
 * read the same file, build the app's custom-message action name, or switch logging.
 */
package com.belvatro.android.gt.sdk.push;

import android.content.Context;

import com.belvatro.android.gt.sdk.push.api.callback.GLPushIdUpdateCB;
import com.belvatro.android.gt.sdk.push.config.Config;
import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.belvatro.android.gt.sdk.push.util.FileUtil;
import com.belvatro.android.gt.sdk.push.util.IMEIUtil;
import com.belvatro.android.gt.sdk.push.util.StringUtils;

/**
 * 推送入口
 */
public class GTPushConfig {

	/** 取得或新建本机的推送ID，并启动推送服务 */
	public static void init(Context context, String appId, GLPushIdUpdateCB callback) {
		LogDebugger.println("GTPushConfig.init appId=" + appId);
		try {
			String pushId = getPushId(context);
			// An empty string counts as missing, the same as null.
			boolean created = StringUtils.isNull(pushId);
			if (created) {
				pushId = IMEIUtil.creatPushId(context);
			}
			// The service start is requested before the callback runs. The callback must be
			// non-null, since even the error path calls it.
			GTPushService.actionStart(context, pushId);
			if (created) {
				callback.onHasUpdate(pushId);
			} else {
				callback.onNoUpdate(pushId);
			}
		} catch (Exception e) {
			callback.onError(e.toString());
		}
	}

	public static void startPushService(Context context) {
		// Unlike init, this never creates an ID. It passes on whatever getPushId reads.
		GTPushService.actionStart(context, getPushId(context));
	}

	public static String getPushId(Context context) {
		return FileUtil.readFile(Config.FILE_PUSH_ID.getAbsolutePath());
	}

	/** 应用自定义消息（类型 5）的广播 action */
	public static String getAppPushActionName(Context context) {
		// For package "com.a.b" this gives "com.a.b.GT_PUSH_MESSAGE", the same name
		// Config.displayAppMessage builds from a package name.
		return context.getPackageName() + ".GT_PUSH_MESSAGE";
	}

	public static void setLogEnabled(boolean enable) {
		// One global flag, read by every LogDebugger method on each call.
		LogDebugger.logEnabled = enable;
	}
}
