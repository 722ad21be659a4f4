/*
 * One HTTP GET or POST. execute runs the request on the calling thread, and GLRequestExecutor
 * calls it on a worker. Subclasses override onSuccess and onFailure, which are posted to the main
 * looper, so they may touch UI. The result map carries the raw body plus code, message and data
 * for JSON-object replies.
 */
package com.belvatro.android.gt.sdk.push.api.impl.network;

import android.os.Handler;
import android.os.Looper;

import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.belvatro.android.gt.sdk.push.util.EncoderUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * HTTP 请求，结果在主线程回调：回复为 {code, message, data} 时 code 为 "0" 则 onSuccess（data），
 * 否则 onFailure；其他回复 onSuccess，"in" 为回复内容；网络错误时 onFailure(null)
 */
public class GLRequest {

	private final String url;
	private final String method;
	private final List<NameValuePair> params;

	public GLRequest(String url) {
		// Parameters are only sent for POST, so a GET must carry its query in the URL.
		this(url, "get", null);
	}

	public GLRequest(String url, String method, List<NameValuePair> params) {
		this.url = url;
		this.method = method;
		this.params = params;
	}

	/**
	 * Keys are "in", a ByteArrayInputStream of the body, and, for replies starting with "{",
	 * "code", "message" and "data".
	 */
	protected void onSuccess(Map map) {
	}

	protected void onFailure(Map map) {
	}

	void execute() {
		final Map<String, Object> map = new HashMap<String, Object>();
		boolean success;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Only POST uses params, and null params throw here and end in onFailure(null). Names
			// are written as given and values are URL-encoded. For example, (a,"1") and (b,"x y")
			// give "a=1&b=x+y".
			if ("post".equalsIgnoreCase(method)) {
				StringBuilder body = new StringBuilder();
				for (NameValuePair pair : params) {
					body.append(body.length() == 0 ? "" : "&").append(pair.getName()).append('=')
							.append(EncoderUtil.encode(pair.getValue()));
				}
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			conn.disconnect();
			// The body is copied into a fresh stream so onSuccess can read it on the main thread
			// after the connection is closed.
			map.put("in", new ByteArrayInputStream(buf.toByteArray()));
			success = true;
			String text = buf.toString("UTF-8");
			// Only text starting with "{" is parsed. A JSON array, plain text or " {" with leading
			// space counts as success without code.
			if (text.startsWith("{")) {
				JSONObject json = new JSONObject(text);
				map.put("code", json.optString("code"));
				map.put("message", json.optString("message"));
				// Data is kept as the value's JSON text: {"data":{"a":1}} gives "{\"a\":1}". A
				// missing or null data value gives null.
				map.put("data", json.isNull("data") ? null : json.get("data").toString());
				// The code is compared as text. A numeric 0 reads back as "0" through optString,
				// so it also succeeds.
				success = "0".equals(map.get("code"));
			}
		} catch (Exception e) {
			LogDebugger.println("GLRequest " + url + " -> " + e);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					onFailure(null);
				}
			});
			return;
		}
		final boolean ok = success;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (ok) {
					onSuccess(map);
				} else {
					onFailure(map);
				}
			}
		});
	}
}
