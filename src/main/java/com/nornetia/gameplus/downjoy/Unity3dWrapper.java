/*
 * Serialises a callback's code, message and data map into one JSON object with code, msg and data
 * keys and hands it to UnitySendMessage, addressed to the GameObject named in
 * unityMessageReceiver. The four get...ToJson methods all produce the same shape through toJson.
 */
package com.nornetia.gameplus.downjoy;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONObject;

/**
 * 把回调结果以 JSON 发给 Unity 的 GameObject
 */
public class Unity3dWrapper {

	/**
	 * Name of the GameObject every sendMessage call targets; it stays null until assigned.
	 */
	public static String unityMessageReceiver;

	public static void sendMessage(String unityMethod, String json) {
		UnityPlayer.UnitySendMessage(unityMessageReceiver, unityMethod, json);
	}

	public static String getLoginCallbackToJson(int code, String msg, Map data) {
		return toJson(code, msg, data);
	}

	public static String getLogoutCallbackToJson(int code, String msg, Map data) {
		return toJson(code, msg, data);
	}

	public static String getPayCallbackToJson(int code, String msg, Map data) {
		return toJson(code, msg, data);
	}

	public static String getTicketCallbackToJson(int code, String msg, Map data) {
		return toJson(code, msg, data);
	}

	private static String toJson(int code, String msg, Map data) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("msg", msg == null ? "" : msg);
			// A null msg becomes "" and a null map an empty object, so (-100, null, null) gives
			// code -100, msg "" and data {}.
			json.put("data", new JSONObject(data == null ? new java.util.HashMap() : data));
		} catch (Exception e) {
			// If a put fails, the object built so far is still returned as text.
			e.printStackTrace();
		}
		return json.toString();
	}
}
