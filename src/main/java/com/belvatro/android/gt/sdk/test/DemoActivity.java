/*
 * Single-button demo screen. A tap runs PushInitClickListener, and a main-thread message with what
 * 1000 replaces the label with the push ID from GTPushConfig.
 */
package com.belvatro.android.gt.sdk.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;

import com.belvatro.android.gt.sdk.push.GTPushConfig;

/**
 * 推送演示：按钮初始化推送，完成后按钮显示推送ID
 */
public class DemoActivity extends Activity {

	private Button initButton;

	/**
	 * Bound to the main Looper, so a 1000 message sent from any thread updates the button on the
	 * UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				initButton.setText("推送ID " + GTPushConfig.getPushId(DemoActivity.this));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initButton = new Button(this);
		initButton.setText("初始化推送");
		initButton.setOnClickListener(new PushInitClickListener(this));
		setContentView(initButton);
	}
}
