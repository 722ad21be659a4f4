/*
 * Bridges native cocos2d game code to the push and share SDKs. Native code sends an opcode plus a
 * params string of key=value pairs joined by "$_^_^_$". call runs the request on the UI thread,
 * and callWithReturn runs it on the caller's thread. callInternal parses the params and dispatches
 * on the opcode. SDK results and incoming push broadcasts go back through callbackInternal, which
 * hands them to the native callback on the GL thread. The static broadcast receiver is registered
 * by the push-init opcode and unregistered by push-destroy, so destroy must come after init.
 */
package com.quararex.ghome.cocos2d;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.belvatro.android.gt.sdk.push.GTPushConfig;
import com.belvatro.android.gt.sdk.push.api.callback.GLPushIdUpdateCB;
import com.belvatro.android.gt.sdk.push.model.MessageModel;
import com.belvatro.android.gt.sdk.share.Share;
import com.belvatro.android.gt.sdk.share.api.ISdgShareApi;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PushNativeSdkHelper {
	/**
	 * Push opcodes 51 to 54 and share opcodes 1 to 5 share one switch, so their values must stay
	 * distinct; the init opcodes also tag the asynchronous results sent back to native code.
	 */
	private static final int WHAT_PUSH_INIT = 51;
	private static final int WHAT_PUSH_GETPUSHID = 52;
	private static final int WHAT_PUSH_BROADCAST = 53;
	private static final int WHAT_PUSH_DESTROY = 54;

	private static final int WHAT_SHARE_INIT = 1;
	private static final int WHAT_SHARE_TEXT = 2;
	private static final int WHAT_SHARE_SCREEN = 3;
	private static final int WHAT_SHARE_IMAGE = 4;
	private static final int WHAT_SHARE_DESTROY = 5;

	// 来自服务端的推送消息
	private static BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Activity activity = getMainActivity();
			if (intent.getAction().equals(
					GTPushConfig.getAppPushActionName(activity))
					&& intent != null) {
				// Title, content and package are joined with the params delimiter, so native code
				// can split them the same way, for example
				// "title=Hi$_^_^_$message=Go$_^_^_$package=p".
				MessageModel model = (MessageModel) intent
						.getSerializableExtra("message");
				if (model != null) {
					String data = "title=" + model.get_t() + "$_^_^_$message="
							+ model.get_c() + "$_^_^_$" + "package="
							+ model.get_p();
					callbackInternal(WHAT_PUSH_BROADCAST, 0, "sucess", data);
				}
			}
		}
	};

	/**
	 * Returns a value only for the get-push-id opcode; every other opcode, and any unknown one,
	 * yields "".
	 */
	static String callInternal(int what, String params) {
		Activity activity = getMainActivity();
		switch (what) {
		case WHAT_SHARE_INIT: {
			GTPushConfig.setLogEnabled(true);
			// A key missing from params parses to "", so Share.init receives empty strings rather
			// than null for fields that were not supplied.
			String weixinAppKey = parse(params, "_weixinAppKey");
			String scheme = parse(params, "_scheme");
			String host = parse(params, "_host");
			String downloadUrl = parse(params, "_downloadUrl");
			String weiboAppKey = parse(params, "_weiboAppKey");
			String weiboRedirectUrl = parse(params, "_weiboRedirectUrl");
			Log.d("ghome PushNativeSdkHelper", "Share.init _weixinAppKey=" + weixinAppKey
					+ "_scheme=" + scheme + "_host=" + host + "_downloadUrl="
					+ downloadUrl + "_weiboAppKey=" + weiboAppKey
					+ "_weiboRedirectUrl=" + weiboRedirectUrl);
			// Share results come back through shareCallback and are reported to native code under
			// opcode 1.
			Share.init(weixinAppKey, scheme, host, downloadUrl, weiboAppKey,
					weiboRedirectUrl, shareCallback);
			break;
		}
		case WHAT_SHARE_TEXT: {
			String shareText = parse(params, "_shareText");
			Log.d("ghome PushNativeSdkHelper", "Share.showShareTextWindow _shareText=" + shareText);
			Share.showShareTextWindow(activity, shareText);
			break;
		}
		case WHAT_SHARE_SCREEN: {
			String shareText = parse(params, "_shareText");
			Log.d("ghome PushNativeSdkHelper", "Share.showShareScreenshotWindow _shareText="
					+ shareText);
			Share.showShareScreenshotWindow(activity, shareText);
			break;
		}
		case WHAT_SHARE_IMAGE: {
			String shareText = parse(params, "_shareText");
			String imagePath = parse(params, "_imagePath");
			Log.d("ghome PushNativeSdkHelper",
					"Share.showShareImageWindow _shareText=" + shareText
							+ "_imagePath=" + imagePath);
			Share.showShareImageWindow(activity, shareText, imagePath);
			break;
		}
		case WHAT_PUSH_INIT: {
			String appId = parse(params, "appId");
			Log.d("ghome PushNativeSdkHelper", "GTPushConfig.init appId=" + appId);
			// The receiver listens on the SDK's app-specific action name, taken from the activity,
			// so only this app's push broadcasts reach it.
			GTPushConfig.init(activity, appId, pushCallback);
			String action = GTPushConfig.getAppPushActionName(activity);
			IntentFilter myIntentFilter = new IntentFilter(action);
			activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
			break;
		}
		case WHAT_PUSH_GETPUSHID: {
			// The result uses the same key=value form as params, so native code can read it with
			// parse under the key "pushId"; a null id would give "pushId=null".
			String pushId = "pushId=" + GTPushConfig.getPushId(activity);
			return pushId;
		}
		case WHAT_PUSH_DESTROY: {
			// Must follow push init on the same activity, because the receiver is only registered
			// there.
			activity.unregisterReceiver(mBroadcastReceiver);
			break;
		}
		}
		return "";
	}

	/**
	 * Posts the work and returns at once, so any return value is discarded; a push id must be
	 * fetched through callWithReturn instead.
	 */
	public static void call(final int what, final String params) {
		Activity activity = getMainActivity();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d("ghome PushNativeSdkHelper", "callInUIThread, what=" + what
						+ ",params=" + params);
				callInternal(what, params);
			}
		});
	}

	/**
	 * Runs synchronously on the calling thread, with no switch to the UI thread.
	 */
	public static String callWithReturn(final int what, final String params) {
		return callInternal(what, params);
	}

	public static native void callback(int what, int resultCode,
			String resultMsg, String data);

	private static ISdgShareApi.HandShareListener shareCallback = new ISdgShareApi.HandShareListener() {

		@Override
		public void onShareCallback(int resultCode, String resultMsg) {
			// Every share result is reported as opcode 1 with empty data, whichever share window
			// produced it.
			callbackInternal(WHAT_SHARE_INIT, resultCode, resultMsg, "");
		}
	};

	/**
	 * Result codes sent to native code are 1 when the push id did not change, 2 when it did, and
	 * -1 on error; resultMsg carries the push id or the error text.
	 */
	private static GLPushIdUpdateCB pushCallback = new GLPushIdUpdateCB() {
		@Override
		public void onNoUpdate(String pushId) {
			callbackInternal(WHAT_PUSH_INIT, 1, pushId, "");
		}

		@Override
		public void onHasUpdate(String pushId) {
			callbackInternal(WHAT_PUSH_INIT, 2, pushId, "");
		}

		@Override
		public void onError(String msg) {
			callbackInternal(WHAT_PUSH_INIT, -1, msg, "");
		}
	};

	static void callbackInternal(final int what, final int resultCode,
			final String resultMsg, final String data) {
		// The callback is queued onto the cocos2d GL thread, so the native callback never runs on
		// the UI thread.
		Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity
				.getContext();
		activity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Log.d("ghome PushNativeSdkHelper", "callbackInGLThread, what=" + what
						+ ",resultCode=" + resultCode + ",resultMsg="
						+ resultMsg + ",data=" + data);
				callback(what, resultCode, resultMsg, data);
			}
		});
	}

	/**
	 * 把data数据转换成map
	 */
	public static HashMap dataToMap(String data) {
		HashMap map = new HashMap();
		// The delimiter is passed through Pattern.quote because "$" and "^" are regex
		// metacharacters. Empty segments are skipped, and entries without "=" are dropped.
		// Splitting with a limit of 2 keeps extra "=" in the value, so "a=1$_^_^_$b=x=y" gives a=1
		// and b=x=y. A later duplicate key overwrites an earlier one.
		String[] pairs = data.split(Pattern.quote("$_^_^_$"));
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i] == null) {
				continue;
			}
			String str = pairs[i].trim();
			if (str.length() == 0) {
				continue;
			}
			String[] keyValue = str.split("=", 2);
			if (keyValue.length == 2) {
				map.put(keyValue[0], keyValue[1]);
			}
		}
		return map;
	}

	/**
	 * 获取ActivityInstance
	 */
	static Activity getMainActivity() {
		return (Activity) Cocos2dxActivity.getContext();
	}

	/**
	 * Builds the params format from a map, with a delimiter after each entry, trailing one
	 * included; entry order follows the map's own iteration order.
	 */
	private static String mapToData(Map params) {
		String paramsData = "";
		Set<Map.Entry<String, String>> entries = params.entrySet();
		for (Map.Entry<String, String> entry : entries) {
			paramsData += entry.getKey() + "=" + entry.getValue();
			paramsData += "$_^_^_$";
		}
		return paramsData;
	}

	/**
	 * 从数据中解析出指定key的值
	 */
	public static String parse(String params, String key) {
		// 第一个key前面加上标识符号
		params = "$_^_^_$" + params + "$_^_^_$";
		// Wrapping params in delimiters lets the first and last pairs match like the others.
		// Putting the delimiter in front of the key stops "b" matching inside "ab=". For example,
		// parse("a=1$_^_^_$b=2", "b") finds "$_^_^_$b=", starts after it, and stops at the
		// trailing delimiter to return "2". For a duplicate key, the first occurrence wins.
		String searchStart = "$_^_^_$" + key + "=";
		int begin = params.indexOf(searchStart);
		if (begin < 0) {
			return "";
		}
		begin += searchStart.length();
		int end = params.indexOf("$_^_^_$", begin);
		if (end < 0) {
			return "";
		}
		String value = params.substring(begin, end);
		return value;
	}

	/**
	 * wrapper
	 */
	public static int parseInt(String data, String key) {
		String num = parse(data, key);
		// A missing key gives 0, but a non-numeric value throws NumberFormatException.
		return num.equals("") ? 0 : Integer.parseInt(num);
	}
}
