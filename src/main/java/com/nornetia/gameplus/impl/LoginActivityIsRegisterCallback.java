/*
 * Handles the reply to the is-registered check. On success it posts 1002 (register page) for
 * result "0" and 1015 (reset page) otherwise. Every path ends by posting 1.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_isRegisterCallback;
import com.nornetia.gameplus.model.GeneralModel;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

class LoginActivityIsRegisterCallback implements my_isRegisterCallback{
	LoginActivityIsRegisterCallback(LoginActivity activity) {
		loginActivity = activity;
	}

	final LoginActivity loginActivity;
	
	@Override
	public void callback(Map map) {
		// Each failure shows a toast through doToastAndCallback with code -1. A server code of
		// "18" also calls GamePlus.resetSecureKey first.
		if (map == null || map.get("code") == null) {
			loginActivity.doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
		} else {
			if (!"0".equals(map.get("code"))) {
				if ("18".equals(map.get("code"))) {
					GamePlus.resetSecureKey();
				}
				loginActivity.doToastAndCallback(-1, map.get("message") + "", new HashMap<String, String>());
			} else {
				String jsonString = (String) map.get("data");
				GeneralModel tempObj = (GeneralModel) JsonUtils.bindData(jsonString, GeneralModel.class);
				if (tempObj == null) {
					loginActivity.doToastAndCallback(-1, "请求数据错误", new HashMap<String, String>());
				} else {
					// not registered yet: register page, otherwise reset password page
					if ("0".equals(tempObj.getResult())) {
						loginActivity.sendMessage(1002);
					} else {
						loginActivity.sendMessage(1015);
					}
				}
			}
		}

		loginActivity.sendMessage(1);		
	}

}
