/*
 * Handles a status-check reply. Result "1" starts login through YouyunServiceWrapper.login with
 * the activity's mLoginCallback. Any other result, a non-"0" code or a missing map shows a toast
 * with code -1. Message 1 is posted after every path.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_getSndaStatusCallback;
import com.nornetia.gameplus.model.GeneralModel;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

class LoginActivitySndaStatusCallback implements my_getSndaStatusCallback{
	LoginActivitySndaStatusCallback(LoginActivity activity) {
		loginActivity = activity;
	}

	final LoginActivity loginActivity;

	@Override
	public void callback(Map map) {
		if (map == null || map.get("code") == null) {
			loginActivity.doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
		} else {
			if (!"0".equals(map.get("code"))) {
				/**
				 * 错误
				 */
				if ("18".equals(map.get("code"))) {
					GamePlus.resetSecureKey();
				}
				loginActivity.doToastAndCallback(-1, map.get("message") + "", new HashMap<String, String>());
			} else {
				/**
				 * 成功
				 */
				String jsonString = (String) map.get("data");
				GeneralModel tempObj = (GeneralModel) JsonUtils.bindData(jsonString, GeneralModel.class);
				if (tempObj == null) {
					loginActivity.doToastAndCallback(-1, "请求数据错误", new HashMap<String, String>());
				} else {
					// Here "1" means go ahead, unlike the login and register callbacks, where
					// result "1" means failure.
					if ("1".equals(tempObj.getResult())) {
						/**开始登陆**/
						YouyunServiceWrapper.login(loginActivity.act , loginActivity.mLoginCallback); 
					} else {
						loginActivity.doToastAndCallback(-1, tempObj.getMessage() + "", new HashMap<String, String>());
					}
				}
			}
		}
			
		loginActivity.sendMessage(1);
	}
}
