package com.nornetia.gameplus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.belvatro.android.gt.sdk.push.util.EncoderUtil;
import com.belvatro.android.gt.sdk.push.util.IMEIUtil;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;
import com.nornetia.gameplus.api.impl.network.GLPostRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.callback.CheckPayOrderStatusCallback;
import com.nornetia.gameplus.callback.ConfigurationCallback;
import com.nornetia.gameplus.callback.GetTicketCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.my_activateCodeCallback;
import com.nornetia.gameplus.callback.my_handshakeCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.SignUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 核心：设置、握手、账号请求与登录状态
 */
public class GamePlus {

	private static final String PREFS = "gameplus";

	private static String marketCode;
	private static String sdkVersion;

	public static void setMarketCode(String code) {
		marketCode = code;
	}

	public static void setSdkVersion(String version) {
		sdkVersion = version;
	}

	public static void setLogEnabled(boolean enable) {
		LogDebugger.logEnabled = enable;
	}

	/** 正式与测试环境都使用 Config.DOMAIN（系统属性 gameplus.server） */
	public static void setReleaseEnvironment(boolean release) {
		LogDebugger.println("GamePlus.setReleaseEnvironment(" + release + ") -> " + Config.DOMAIN);
	}

	public static void my_initGame(Activity activity, String gameId) {
		Config.APP_ID = gameId;
	}

	public static void my_getAppConfiguration(Activity activity, String market, final ConfigurationCallback callback) {
		String body = "gameid=" + EncoderUtil.encode(Config.APP_ID) + "&market=" + EncoderUtil.encode(market)
				+ "&sdkversion=" + EncoderUtil.encode(sdkVersion);
		request("/v1/app/configuration", body, "", new my_handshakeCallback() {
			@Override
			public void callback(Map<?, ?> map) {
				callback.callback(codeOf(map), messageOf(map), map == null ? null : (String) map.get("data"));
			}
		});
	}

	/** 握手：取得 Config.TOKEN 与 Config.RANDOM_KEY */
	public static void my_handshake(Activity activity, final my_handshakeCallback callback) {
		String body = "gameid=" + EncoderUtil.encode(Config.APP_ID) + "&market=" + EncoderUtil.encode(marketCode)
				+ "&deviceid=" + EncoderUtil.encode(getDeviceId(activity));
		request("/v1/handshake", body, "", new my_handshakeCallback() {
			@Override
			public void callback(Map<?, ?> map) {
				if (map != null && "0".equals(map.get("code"))) {
					String data = (String) map.get("data");
					Config.TOKEN = JsonUtils.getValue(data, "token");
					Config.RANDOM_KEY = JsonUtils.getValue(data, "key");
				}
				callback.callback(map);
			}
		});
	}

	public static void resetSecureKey() {
		Config.TOKEN = null;
		Config.RANDOM_KEY = null;
	}

	public static String getDeviceId(Context context) {
		return IMEIUtil.getDeviceIdAndroidId(context);
	}

	/** 保存登录信息，null 清除 */
	public static void setLoginInfo(Context context, LoginInfoModel info) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		if (info == null) {
			editor.remove("gl_userid").remove("gl_ticket").remove("gl_autokey");
		} else {
			editor.putString("gl_userid", info.getUserid()).putString("gl_ticket", info.getTicket())
					.putString("gl_autokey", info.getAutokey());
			if (info.getPhone() != null) {
				editor.putString("gl_phone", info.getPhone());
			}
		}
		editor.commit();
	}

	/** 已保存的登录信息，从不为 null */
	public static LoginInfoModel getLoginInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		LoginInfoModel info = new LoginInfoModel();
		info.setUserid(prefs.getString("gl_userid", null));
		info.setTicket(prefs.getString("gl_ticket", null));
		info.setAutokey(prefs.getString("gl_autokey", null));
		info.setPhone(prefs.getString("gl_phone", null));
		return info;
	}

	public static boolean isLogin(Context context) {
		LoginInfoModel info = getLoginInfo(context);
		return info.getUserid() != null && info.getTicket() != null;
	}

	public static void my_activateView(Activity activity, my_activateCodeCallback callback, boolean autoLogin,
			boolean isPortrait) {
	}

	public static void my_logout(Activity activity, final LogoutCallback callback) {
		LoginInfoModel info = getLoginInfo(activity);
		String body = "userid=" + EncoderUtil.encode(info.getUserid()) + "&ticket=" + EncoderUtil.encode(info.getTicket());
		setLoginInfo(activity, null);
		request("/v1/account/logout", body, SignUtil.sign(body), new my_handshakeCallback() {
			@Override
			public void callback(Map<?, ?> map) {
				callback.callback(codeOf(map), messageOf(map), new HashMap<String, String>());
			}
		});
	}

	/** 查询订单是否已发货：status 为 "1" 时回调 0 */
	public static void checkOrderStatus(Activity activity, String orderId, boolean isPortrait,
			final CheckPayOrderStatusCallback callback) {
		request("/v1/downjoypay/order/status?orderid=" + EncoderUtil.encode(orderId), "", "", new my_handshakeCallback() {
			@Override
			public void callback(Map<?, ?> map) {
				Map<String, String> data = new HashMap<String, String>();
				String status = map == null ? null : JsonUtils.getValue((String) map.get("data"), "status");
				data.put("status", status);
				callback.callback("1".equals(status) ? 0 : -1, messageOf(map), data);
			}
		});
	}

	public static void my_getTicket(Activity activity, String gameId, String areaId, final GetTicketCallback callback) {
		LoginInfoModel info = getLoginInfo(activity);
		String body = "gameid=" + EncoderUtil.encode(gameId) + "&areaid=" + EncoderUtil.encode(areaId) + "&userid="
				+ EncoderUtil.encode(info.getUserid()) + "&ticket=" + EncoderUtil.encode(info.getTicket());
		request("/v1/account/ticket", body, SignUtil.sign(body), new my_handshakeCallback() {
			@Override
			public void callback(Map<?, ?> map) {
				Map<String, String> data = new HashMap<String, String>();
				if (map != null && "0".equals(map.get("code"))) {
					data.put("ticket", JsonUtils.getValue((String) map.get("data"), "ticket"));
				}
				callback.callback(codeOf(map), messageOf(map), data);
			}
		});
	}

	/** 每个服务器请求都经过这里：成功、失败都把 {code, message, data} 交给回调，网络错误时为 null */
	private static void request(String path, String body, String sign, final my_handshakeCallback callback) {
		GLRequestExecutor.doAsync(new GLPostRequest(Config.DOMAIN + path, body, sign) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				callback.callback(map);
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				callback.callback(map);
			}
		});
	}

	private static int codeOf(Map<?, ?> map) {
		try {
			return Integer.parseInt((String) map.get("code"));
		} catch (Exception e) {
			return -1;
		}
	}

	private static String messageOf(Map<?, ?> map) {
		return map == null ? "网络超时，请稍候再试。" : (String) map.get("message");
	}
}
