/*
 * Shows toasts from any thread by posting to the main looper.
 */
package com.belvatro.android.gt.sdk.push.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.nornetia.gameplus.impl.Complete;

public class ToastUtil {

	/** 任意线程均可调用，在主线程显示 */
	public static void showMessage(final Context context, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showMessage(final Context context, final int resId, final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resId, duration).show();
			}
		});
	}

	/** 提示显示完后回调 complete */
	public static void showMessage(Context context, String msg, final Complete complete) {
		showMessage(context, msg);
		// The fixed 2000 ms delay is independent of the toast, and complete must be non-null.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				complete.onComplete();
			}
		}, 2000);
	}
}
