/*
 * Builds server endpoint URLs from Config.DOMAIN, which is read on every call, so a reassigned
 * DOMAIN takes effect at once. Each query value is URL-encoded through EncoderUtil, which turns
 * null into an empty value.
 */
package com.belvatro.android.gt.sdk.push.network;

import com.belvatro.android.gt.sdk.push.config.Config;
import com.belvatro.android.gt.sdk.push.util.EncoderUtil;

public class RequestConstant {

	/** 推送服务器地址与离线消息 */
	public static String getPushServerInfo() {
		return Config.DOMAIN + "/v1/push/serverinfo";
	}

	public static String getPushStartUrl() {
		return Config.DOMAIN + "/v1/push/start";
	}

	/** action "0" 显示或关闭，"1" 打开 */
	public static String getPushActionUrl(String imei, String pushId, String type, String action, String tid) {
		// For example, imei null and pushId "p 1" produce "imei=&_ptid=p+1".
		return Config.DOMAIN + "/v1/push/action?imei=" + EncoderUtil.encode(imei) + "&_ptid=" + EncoderUtil.encode(pushId)
				+ "&_tp=" + EncoderUtil.encode(type) + "&action=" + EncoderUtil.encode(action) + "&_tid="
				+ EncoderUtil.encode(tid);
	}

	public static String getPushSendUrl(String imei, String pushId, String tid) {
		return Config.DOMAIN + "/v1/push/send?imei=" + EncoderUtil.encode(imei) + "&_ptid=" + EncoderUtil.encode(pushId)
				+ "&_tid=" + EncoderUtil.encode(tid);
	}

	public static String getReceiveUrl(String pushId, String title, String content, String type, String tid,
			String packageName, String ext) {
		return Config.DOMAIN + "/v1/push/receive?_ptid=" + EncoderUtil.encode(pushId) + "&_t=" + EncoderUtil.encode(title)
				+ "&_c=" + EncoderUtil.encode(content) + "&_tp=" + EncoderUtil.encode(type) + "&_tid="
				+ EncoderUtil.encode(tid) + "&_p=" + EncoderUtil.encode(packageName) + "&ext=" + EncoderUtil.encode(ext);
	}
}
