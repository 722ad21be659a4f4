/*
 * Delivers one login result to the game when run: first to the activity's mLoginCallback if one is
 * set, then always to Unity as a GLLoginCallback JSON message.
 */
package com.nornetia.gameplus.impl;

import java.util.Map;
import com.nornetia.gameplus.downjoy.Unity3dWrapper;

class LoginActivityResultRunnable implements Runnable {

	LoginActivityResultRunnable(LoginActivity loginactivity, int code, String msg, Map data){
		this.activity = loginactivity;
		this.code = code;
		this.msg = msg;
		this.data = data;
	}

	public void run() {
		if (activity.mLoginCallback != null) {
			activity.mLoginCallback.callback(code, msg, data);
		}
		Unity3dWrapper.sendMessage("GLLoginCallback", Unity3dWrapper.getLoginCallbackToJson(code, msg, data));
	}

	final LoginActivity activity;
	final int code;
	final String msg;
	final Map data;
}
