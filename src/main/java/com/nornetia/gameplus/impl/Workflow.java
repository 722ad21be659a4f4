/*
 * Runs one-step registration. When GamePlus.my_handshake replies with the string code "0" and an
 * SMS centre is known, it texts that centre "GU_" plus Config.TOKEN, an underscore, and the first
 * 16 characters of MD5Util's hash of Config.RANDOM_KEY. Every other outcome goes to the
 * WorkflowListener, tagged with the version from SetWorkflowVersion.
 */
package com.nornetia.gameplus.impl;

import android.app.Activity;

import com.belvatro.android.gt.sdk.push.util.MD5Util;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_handshakeCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.util.PhoneSendMessageUtil;

import java.util.Map;

/**
 * 一键注册：握手后向短信中心发上行短信，服务器由短信认出本机号码；
 * 发送结果由登录框注册的 SmsSentReceiver 接着轮询登录
 */
public class Workflow {

	public static final int VERSION_FLOW_ONESTEP_REGISTER = 1;

	private static Workflow instance;

	private WorkflowListener listener;

	private int version;

	/**
	 * Creates one instance lazily, so a listener and version set by one caller persist for the
	 * next.
	 */
	public static Workflow getInstance(Activity act) {
		if (instance == null) {
			instance = new Workflow();
		}
		return instance;
	}

	public void setWorkflowListener(WorkflowListener listener) {
		this.listener = listener;
	}

	public void SetWorkflowVersion(int version) {
		this.version = version;
	}

	public void go(final Activity act, String phoneNum, String countryCode) {
		GamePlus.my_handshake(act, new my_handshakeCallback() {
			public void callback(Map<?, ?> map) {
				if (map != null && "0".equals(map.get("code")) && GamePlus.getSmsCenter() != null) {
					String smsContent = "GU_" + Config.TOKEN + "_" + MD5Util.md5(Config.RANDOM_KEY).substring(0, 16);
					PhoneSendMessageUtil.sendSimMessage(act, GamePlus.getSmsCenter(), smsContent);
				} else if (listener != null) {
					// A null map gets a timeout text, and a missing message prints as "null"; with
					// no listener, the failure is dropped.
					listener.onFailure(version, map == null ? "网络超时，请稍候再试。" : "" + map.get("message"));
				}
			}
		});
	}
}
