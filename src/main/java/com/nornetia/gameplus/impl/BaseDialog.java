/*
 * Base for dialogs that run one request at a time. Subclasses post what codes from any thread
 * through the sendMessage methods; a main-looper Handler turns code 0 into showing a wait dialog
 * and code 1 into hiding it and clearing processingFlag, then hands every message to
 * onHandleMessage.
 */
package com.nornetia.gameplus.impl;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;

import com.belvatro.android.gt.sdk.push.util.ResourceUtil;

/**
 * 登录框基类：消息在主线程处理；0 请求开始（显示进度），1 请求结束（隐藏进度，允许下一个请求）
 */
public abstract class BaseDialog extends Dialog {

	protected static final int MESSAGE_INIT = 0;
	protected static final int MESSAGE_UNINIT = 1;

	protected LayoutInflater factory;

	/**
	 * Cleared when a MESSAGE_UNINIT message is handled; nothing in this class sets it to true.
	 */
	protected boolean processingFlag = false;

	private ProgressDialog mProgressDialog;

	/**
	 * Bound to the main looper so the progress dialog is touched only on the UI thread, whichever
	 * thread sent the message.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_INIT) {
				mProgressDialog.show();
			} else if (msg.what == MESSAGE_UNINIT) {
				processingFlag = false;
				// Drops a still-queued MESSAGE_INIT, such as one posted with sendMessageDelayed,
				// so a request that ends before its delay never shows the wait dialog afterwards.
				removeMessages(MESSAGE_INIT);
				mProgressDialog.dismiss();
			}
			// Runs for every code, including 0 and 1, after the built-in handling.
			onHandleMessage(msg);
		}
	};

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		factory = LayoutInflater.from(context);
		mProgressDialog = new ProgressDialog(context);
		// The wait text comes from the string resource gl_waitting, found through ResourceUtil.
		mProgressDialog.setMessage(context.getString(ResourceUtil.getStringId(context, "gl_waitting")));
		// Non-cancelable, so Back cannot hide it; the dialog is private, and the MESSAGE_UNINIT
		// branch is the only place that dismisses it.
		mProgressDialog.setCancelable(false);
	}

	protected void sendMessage(int what) {
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}

	protected void sendMessage(int what, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, obj));
	}

	protected void sendMessageDelayed(int what, long delayMillis) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delayMillis);
	}

	protected void onHandleMessage(Message msg) {
	}
}
