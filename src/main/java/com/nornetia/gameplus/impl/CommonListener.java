/*
 * Lets a result arrive from any thread: success and fault post onSuccess and onFault to the UI
 * thread of the Activity given at construction, and runOnUiThread runs them at once if the caller
 * is already on that thread.
 */
package com.nornetia.gameplus.impl;

import android.app.Activity;

import java.util.Map;

/**
 * 账号请求的结果，在 UI 线程回调
 */
public abstract class CommonListener {

	private final Activity activity;

	public CommonListener(Activity activity) {
		this.activity = activity;
	}

	public abstract void onSuccess(int type, Map params);

	public abstract void onFault(int code, String message);

	/** GamePlus 在任意线程调用 */
	public void success(final int type, final Map params) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				onSuccess(type, params);
			}
		});
	}

	public void fault(final int code, final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				onFault(code, message);
			}
		});
	}
}
