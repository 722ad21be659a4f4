/*
 * Handles the four push actions that share one prefix: alarm reconnect, clearing a notification,
 * opening a notification and showing a forwarded notification. Any intent whose
 * PUSH_TARGET_PACKAGE differs from this app is ignored. This lets several apps receive the same
 * broadcast while only the targeted one acts.
 */
package com.belvatro.android.gt.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvatro.android.gt.sdk.push.model.MessageModel;

/**
 * 推送的广播：定时重连，点击与清除通知，另一个应用转来的通知
 */
public class GTPushReceiver extends BroadcastReceiver {

	private static final String ACTION = "com.belvatro.android.gt.sdk.push.intent.action.";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!context.getPackageName().equals(intent.getStringExtra("PUSH_TARGET_PACKAGE"))) {
			return;
		}
		String action = intent.getAction();
		// Read before branching. It is null for alarm broadcasts, but the clear and command
		// branches need it non-null.
		MessageModel model = (MessageModel) intent.getSerializableExtra("PUSH_MESSAGE");
		if ((ACTION + "PUSH_ALARM").equals(action)) {
			// The message code defaults to 0 when the extra is absent.
			GTPushService.actionReceiverStart(context, intent.getIntExtra("PUSH_ALARM_MSG", 0));
		} else if ((ACTION + "PUSH_CLEAR").equals(action)) {
			GTPushFileUtil.resetMsgCount(context, model.getSaveKey());
		} else if ((ACTION + "PUSH_DO_COMMAND").equals(action)) {
			// Type "4" opens GTPushActivity with the message, and any other type opens the app's
			// launcher activity.
			Intent open = "4".equals(model.get_tp()) ? new Intent(context, GTPushActivity.class)
					: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (open != null) {
				open.putExtra("PUSH_MESSAGE", model);
				open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(open);
			}
			// The count is reset even when no activity could be started.
			GTPushFileUtil.resetMsgCount(context, model.getSaveKey());
		} else if ((ACTION + "PUSH_SHOW_NOTIFICATION").equals(action)) {
			GTPushService.showNotification(context, model);
		}
	}
}
