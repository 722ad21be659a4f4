/*
 * Handles the reset-password reply. On result "0" it shows a toast, clears processingFlag and logs
 * in again right away with loginActivity.phoneNum and the new password kept from construction. Any
 * other outcome shows a toast with code -1. Message 1 is posted after every path, including after
 * the new login has started.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_resetPasswordCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.GeneralModel;
import com.belvatro.android.gt.sdk.push.util.DESUtil;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;
import com.belvatro.android.gt.sdk.push.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

class LoginActivityResetPasswordCallback implements my_resetPasswordCallback{
	LoginActivityResetPasswordCallback(LoginActivity activity,String pwd) {
		loginActivity = activity;
		password=pwd;
	}

	final LoginActivity loginActivity;
	/**
	 * This is the new password from the reset form. It is kept so the follow-up loginAccount call
	 * can use it.
	 */
	final String password;

	public void callback(Map map) {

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
				String dataString = "";
				try {
					dataString = DESUtil.des3decrypt(jsonString, Config.RANDOM_KEY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				GeneralModel tempObj = (GeneralModel) JsonUtils.bindData(dataString, GeneralModel.class);
				if (tempObj == null) {
					loginActivity.doToastAndCallback(-1, "请求数据错误", new HashMap<String, String>());
				} else {
					if ("0".equals(tempObj.getResult())) {
						ToastUtil.showMessage(loginActivity.act, "重置密码成功");
						// The flag is cleared before loginAccount, so the follow-up login starts
						// with processingFlag false.
						loginActivity.processingFlag=false;
						loginActivity.loginAccount(loginActivity.phoneNum, password);
					} else {
						loginActivity.doToastAndCallback(-1, tempObj.getMessage() + "", new HashMap<String, String>());
					}
				}
			}
		}
		// On success this is queued after the follow-up login has started, so it also clears
		// processingFlag and removes any still-queued message 0.
		loginActivity.sendMessage(1);
	}
}
