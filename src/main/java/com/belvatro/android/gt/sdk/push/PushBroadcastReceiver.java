/*
 * Calls onPrepareData on the activity it was built with for every broadcast it receives, whatever
 * the action or extras.
 */
package com.belvatro.android.gt.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 新的富文本消息到达时刷新 GTPushActivity 的列表
 */
public class PushBroadcastReceiver extends BroadcastReceiver {

	private final GTPushActivity activity;

	public PushBroadcastReceiver(GTPushActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.onPrepareData();
	}
}
