/*
 * Handles the password-login reply. The "data" field is 3DES-decrypted with Config.RANDOM_KEY,
 * bound to LoginInfoModel and stored in loginActivity.mLoginInfo, which message 1004 later reads.
 * An "activation" value of "1" sends the user to the activation page (1010) instead. Message 1 is
 * posted at the end of every path.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_loginCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.belvatro.android.gt.sdk.push.util.DESUtil;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

class LoginActivityLoginCallback implements my_loginCallback{
	LoginActivityLoginCallback(LoginActivity activity,String phone) {
		loginActivity = activity;
		phoneNum=phone;
	}

	final LoginActivity loginActivity;
	/**
	 * The phone number is taken when the request is made and written into mLoginInfo on success,
	 * replacing whatever the reply held.
	 */
	final String phoneNum;
	
	public void callback(Map map) {
		if (map == null || map.get("code") == null) {
			loginActivity.doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
		} else {
			if (!"0".equals(map.get("code"))) {
				/**
				 * 登陆错误
				 */
				if ("18".equals(map.get("code"))) {
					GamePlus.resetSecureKey();
				}
				// Message 1016 puts the wrong-credentials text into the form before the server
				// message is shown as a toast.
				loginActivity.sendMessage(1016);
				loginActivity.doToastAndCallback(-1, map.get("message") + "", new HashMap<String, String>());
			} else {
				/**
				 * 登陆成功
				 */
				String jsonString = (String) map.get("data");
				String dataString = "";
				try {
					// A decryption exception is only printed, and the code then goes on to
					// bindData with dataString unchanged.
					dataString = DESUtil.des3decrypt(jsonString, Config.RANDOM_KEY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				loginActivity.mLoginInfo = (LoginInfoModel) JsonUtils.bindData(dataString, LoginInfoModel.class);
				if (loginActivity.mLoginInfo == null) {
					loginActivity.doToastAndCallback(-1, "请求数据错误", new HashMap<String, String>());
				} else {
					// Result "1" marks failure even though the transport code was "0".
					if ("1".equals(loginActivity.mLoginInfo.getResult())) {
						loginActivity.doToastAndCallback(-1, loginActivity.mLoginInfo.getMessage() + "", new HashMap<String, String>());
					} else {
						loginActivity.mLoginInfo.setPhone(phoneNum);
						if("1".equals(JsonUtils.getValue(dataString,"activation"))){
							loginActivity.sendMessage(1010);
						}else{
							loginActivity.sendMessage(1004);
						}
					}
				}
			}
		}
		loginActivity.sendMessage(1);
	}
}
