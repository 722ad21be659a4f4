/*
 * Sends one form-encoded POST with sign and token headers, reads the whole reply as UTF-8 JSON and
 * reduces it to a map of code, message and data strings. Subclasses override onSuccess and
 * onFailure, and execute calls one of them on its own thread. Any exception, including a reply
 * that is not JSON, ends in onFailure(null), so a null map means no usable reply.
 */
package com.nornetia.gameplus.api.impl.network;

import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.nornetia.gameplus.config.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST 请求：服务器返回 {code, message, data}，code 为 "0" 时 onSuccess，其余 onFailure；网络错误时 onFailure(null)
 */
public class GLPostRequest {

	private final String url;
	private final String postBody;
	private final String sign;

	public GLPostRequest(String url, String postBody, String sign) {
		this.url = url;
		this.postBody = postBody;
		this.sign = sign;
	}

	protected void onSuccess(Map<?, ?> map) {
	}

	protected void onFailure(Map<?, ?> map) {
	}

	void execute() {
		Map<String, String> map;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("sign", sign == null ? "" : sign);
			conn.setRequestProperty("token", Config.TOKEN == null ? "" : Config.TOKEN);
			OutputStream out = conn.getOutputStream();
			out.write((postBody == null ? "" : postBody).getBytes("UTF-8"));
			out.close();
			// Replies with status 400 or above are read from the error stream, so a JSON error
			// body still reaches the code check instead of throwing from getInputStream.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			conn.disconnect();
			JSONObject json = new JSONObject(buf.toString("UTF-8"));
			map = new HashMap<String, String>();
			map.put("code", json.optString("code"));
			map.put("message", json.optString("message"));
			// data keeps its JSON text whether it is an object, array or scalar; an absent key or
			// JSON null both give null here.
			map.put("data", json.isNull("data") ? null : json.get("data").toString());
		} catch (Exception e) {
			LogDebugger.println("GLPostRequest " + url + " -> " + e);
			onFailure(null);
			return;
		}
		// The check is on the string form: a numeric 0 in the JSON comes back from optString as
		// "0" and also succeeds, while any other code passes the full map to onFailure so the
		// message can be shown.
		if ("0".equals(map.get("code"))) {
			onSuccess(map);
		} else {
			onFailure(map);
		}
	}
}
