// Stand-in for the outside account sign-in service that this wrapper reaches (not rebuilt here):
// the service is not available, so login reports that and logout has nothing to end.
package com.nornetia.gameplus.impl;

import android.app.Activity;

import com.nornetia.gameplus.callback.LoginCallback;

import java.util.HashMap;

public class YouyunServiceWrapper {

	public static void login(Activity act, LoginCallback callback) {
		callback.callback(-1, "其他账号登录不可用", new HashMap<String, String>());
	}

	public static void logout(Activity act) {
	}
}
