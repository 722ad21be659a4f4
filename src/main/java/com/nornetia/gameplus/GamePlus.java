/*
 * Static entry point for a game SDK: it holds process-wide settings and login state, and turns
 * account, ticket, logout and pay calls into asynchronous requests through request. Account calls
 * go through account, which runs the handshake first when Config.RANDOM_KEY is unset, then
 * encrypts the parameters with that key and signs them. Most operations come in pairs. One takes a
 * raw callback that receives the server's code/message/data map; the other takes a CommonListener,
 * adapted by Reply or toListener into success or fault. Login data lives in the "gameplus"
 * SharedPreferences, and the handshake token and key live in Config until resetSecureKey clears
 * them.
 */
package com.nornetia.gameplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.content.SharedPreferences;

import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.belvatro.android.gt.sdk.push.util.DESUtil;
import com.belvatro.android.gt.sdk.push.util.EncoderUtil;
import com.belvatro.android.gt.sdk.push.util.IMEIUtil;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;
import com.belvatro.android.gt.sdk.push.util.ResourceUtil;
import com.nornetia.gameplus.api.impl.network.GLPostRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.callback.CheckPayOrderStatusCallback;
import com.nornetia.gameplus.callback.ConfigurationCallback;
import com.nornetia.gameplus.callback.GetTicketCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.my_activateCodeCallback;
import com.nornetia.gameplus.callback.my_addSubAccountCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.callback.my_autoLoginCallback;
import com.nornetia.gameplus.callback.my_checkTokenCallback;
import com.nornetia.gameplus.callback.my_getCountryCodesCallback;
import com.nornetia.gameplus.callback.my_getSndaStatusCallback;
import com.nornetia.gameplus.callback.my_guestUpgradeCallback;
import com.nornetia.gameplus.callback.my_handshakeCallback;
import com.nornetia.gameplus.callback.my_isRegisterCallback;
import com.nornetia.gameplus.callback.my_loginCallback;
import com.nornetia.gameplus.callback.my_oneStepLoginCallback;
import com.nornetia.gameplus.callback.my_querySubAccountCallback;
import com.nornetia.gameplus.callback.my_registerCallback;
import com.nornetia.gameplus.callback.my_requestSmsCodeCallback;
import com.nornetia.gameplus.callback.my_resetPasswordCallback;
import com.nornetia.gameplus.callback.my_subLoginCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.model.OrderModel;
import com.nornetia.gameplus.model.SubLoginInfoModel;
import com.nornetia.gameplus.impl.CommonListener;
import com.nornetia.gameplus.impl.ErrorCode;
import com.nornetia.gameplus.impl.GHomeInfo;
import com.nornetia.gameplus.impl.GetTicketResultListener;
import com.nornetia.gameplus.impl.HandshakeResultListener;
import com.nornetia.gameplus.impl.LoadingActivity;
import com.nornetia.gameplus.impl.LoginDialog;
import com.nornetia.gameplus.impl.LoginUI;
import com.nornetia.gameplus.impl.PayActivity;
import com.nornetia.gameplus.impl.ResultListener;
import com.nornetia.gameplus.model.GeneralModel;
import com.nornetia.gameplus.util.SharedPreferencesUtil;
import com.nornetia.gameplus.util.SignUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 核心：设置、握手、账号请求与登录状态
 */
public class GamePlus {

	/**
	 * SharedPreferences file that setLoginInfo writes and getLoginInfo reads.
	 */
	private static final String PREFS = "gameplus";

	/**
	 * Process-wide settings filled by the setters below and read when request bodies are built;
	 * they are null until set.
	 */
	private static String marketCode;
	private static String sdkVersion;
	private static String smsCenter;
	private static String gameArea;
	private static boolean upgradeForLogin;
	/**
	 * Arguments of the latest my_oneStepLogin call, kept so mHandler can repeat it with the same
	 * callback and type.
	 */
	private static Context oneStepContext;
	private static my_oneStepLoginCallback oneStepCallback;
	private static String oneStepLoopType;

	/** 一键注册查询次数 */
	public static int timeCount = 0;

	/**
	 * Message code that makes mHandler re-run my_oneStepLogin.
	 */
	public static final int needLoopsmsup = 1;

	/**
	 * Runs on the main thread. A needLoopsmsup message repeats the last one-step login from the
	 * stored fields, so my_oneStepLogin must have run at least once before such a message is sent.
	 */
	public static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == needLoopsmsup) {
				my_oneStepLogin(oneStepContext, oneStepCallback, oneStepLoopType);
			}
		}
	};

	public static void setMarketCode(String code) {
		marketCode = code;
	}

	public static void setSdkVersion(String version) {
		sdkVersion = version;
	}

	/**
	 * ShareLog checks the same flag, so this switches share logging too.
	 */
	public static void setLogEnabled(boolean enable) {
		LogDebugger.logEnabled = enable;
	}

	/** 正式与测试环境都使用 Config.DOMAIN（系统属性 gameplus.server） */
	public static void setReleaseEnvironment(boolean release) {
		LogDebugger.println("GamePlus.setReleaseEnvironment(" + release + ") -> " + Config.DOMAIN);
	}

	/**
	 * Only stores the game id used in the handshake and configuration bodies; no request is sent.
	 */
	public static void my_initGame(Activity activity, String gameId) {
		Config.APP_ID = gameId;
	}

	/**
	 * Uses the plain request path, so no handshake or key is needed. On network failure codeOf
	 * gives -1, messageOf gives the timeout text, and data is null.
	 */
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
	public static void my_handshake(Context context, final my_handshakeCallback callback) {
		// Runs before any key exists, so the body is sent in plain text with an empty signature.
		String body = "gameid=" + EncoderUtil.encode(Config.APP_ID) + "&market=" + EncoderUtil.encode(marketCode)
				+ "&deviceid=" + EncoderUtil.encode(getDeviceId(context));
		request("/v1/handshake", body, "", new my_handshakeCallback() {
			@Override
			public void callback(Map<?, ?> map) {
				// Token, key and SMS center change only on code "0". On failure the old values
				// stay and the callback still runs, so callers check Config.RANDOM_KEY themselves,
				// as account does.
				if (map != null && "0".equals(map.get("code"))) {
					String data = (String) map.get("data");
					Config.TOKEN = JsonUtils.getValue(data, "token");
					Config.RANDOM_KEY = JsonUtils.getValue(data, "key");
					smsCenter = JsonUtils.getValue(data, "smscenter");
				}
				callback.callback(map);
			}
		});
	}

	/** 握手，并取服务器认出的本机号码（一键注册）；认不出时 onFault(HANDSHAKE_FAILED) */
	public static void my_handshake(Activity activity, final HandshakeResultListener listener) {
		my_handshake(activity, new my_handshakeCallback() {
			@Override
			public void callback(Map<?, ?> map) {
				// Success here depends on finding the number field in data, not on the code. A
				// handshake that stored a key but lacks this field still reports HANDSHAKE_FAILED.
				String data = map == null ? null : (String) map.get("data");
				String number = JsonUtils.getValue(data, "countrycodeherenumber");
				if (number == null) {
					listener.onFault(ErrorCode.HANDSHAKE_FAILED, messageOf(map));
				} else {
					listener.onSuccess(codeOf(map), JsonUtils.getValue(data, "guestid"), data);
				}
			}
		});
	}

	/**
	 * Null until a handshake with code "0" has run.
	 */
	public static String getSmsCenter() {
		return smsCenter;
	}

	public static void setUpgradeForLogin(boolean upgrade) {
		upgradeForLogin = upgrade;
	}

	public static boolean isUpgradeForLogin() {
		return upgradeForLogin;
	}

	/** 最近登录的子账号名 */
	public static void setLastLoginName(Context context, String name) {
		SharedPreferencesUtil.setSharedPreferencesValue(context, "gl_subname", name);
	}

	public static String my_getGameArea() {
		return gameArea;
	}

	/** 打开登录首页（LoadingActivity），结果交给 callback */
	public static void my_loginView(Activity activity, LoginCallback callback) {
		// Kept in the static LoginUI.callback field, so a second call replaces the callback of the
		// first.
		LoginUI.callback = callback;
		activity.startActivity(new Intent(activity, LoadingActivity.class));
	}

	public static void my_isRegister(Context context, my_isRegisterCallback callback, String phone) {
		// The method reference adapts the typed callback to the my_handshakeCallback that account
		// expects.
		account(context, "/v1/account/isregister", "phone=" + EncoderUtil.encode(phone), callback::callback);
	}

	/** result 为 true 表示未注册 */
	public static void my_isRegister(Context context, final CommonListener listener, String phone) {
		my_isRegister(context, new my_isRegisterCallback() {
			@Override
			public void callback(Map<?, ?> map) {
				if (map != null && "0".equals(map.get("code"))) {
					Map<String, Object> params = new HashMap<String, Object>();
					// Server result "0" becomes true (not registered); any other value becomes
					// false.
					params.put("result", Boolean.valueOf("0".equals(JsonUtils.getValue((String) map.get("data"), "result"))));
					listener.success(0, params);
				} else {
					// Errors go through Reply with decryption off, so its network-error and
					// code-18 key reset handling applies.
					new Reply(listener, false, GeneralModel.class).callback(map);
				}
			}
		}, phone);
	}

	public static void my_requestRegisterSmsCode(Context context, my_isRegisterCallback callback, String phone) {
		account(context, "/v1/account/registercode", "phone=" + EncoderUtil.encode(phone), callback::callback);
	}

	public static void my_requestRegisterSmsCode(Context context, CommonListener listener, String phone) {
		// The register-code reply is plain. The SMS code, register, reset and login variants below
		// pass encrypted true, so their data is 3DES-decrypted with the handshake key.
		my_requestRegisterSmsCode(context, new Reply(listener, false, GeneralModel.class)::callback, phone);
	}

	/** type "2"：重置密码的验证码 */
	public static void my_requestSmsCode(Context context, my_requestSmsCodeCallback callback, String phone, String type) {
		account(context, "/v1/account/smscode", "phone=" + EncoderUtil.encode(phone) + "&type=" + EncoderUtil.encode(type),
				callback::callback);
	}

	public static void my_requestSmsCode(Context context, CommonListener listener, String phone, String type) {
		my_requestSmsCode(context, new Reply(listener, true, GeneralModel.class)::callback, phone, type);
	}

	public static void my_register(Context context, my_registerCallback callback, String phone, String smsCode,
			String password) {
		account(context, "/v1/account/register", "phone=" + EncoderUtil.encode(phone) + "&code=" + EncoderUtil.encode(smsCode)
				+ "&password=" + EncoderUtil.encode(password) + "&deviceid=" + EncoderUtil.encode(getDeviceId(context)),
				callback::callback);
	}

	public static void my_register(Context context, CommonListener listener, String phone, String smsCode, String password) {
		my_register(context, new Reply(listener, true, LoginInfoModel.class)::callback, phone, smsCode, password);
	}

	public static void my_resetPassword(Context context, my_resetPasswordCallback callback, String phone,
			String newPassword, String smsCode) {
		account(context, "/v1/account/resetpassword", "phone=" + EncoderUtil.encode(phone) + "&password="
				+ EncoderUtil.encode(newPassword) + "&code=" + EncoderUtil.encode(smsCode), callback::callback);
	}

	public static void my_resetPassword(Context context, CommonListener listener, String phone, String newPassword,
			String smsCode) {
		my_resetPassword(context, new Reply(listener, true, GeneralModel.class)::callback, phone, newPassword, smsCode);
	}

	public static void my_login(Context context, my_loginCallback callback, String phone, String password) {
		account(context, "/v1/account/login", "phone=" + EncoderUtil.encode(phone) + "&password="
				+ EncoderUtil.encode(password) + "&deviceid=" + EncoderUtil.encode(getDeviceId(context)), callback::callback);
	}

	public static void my_login(Context context, CommonListener listener, String phone, String password) {
		my_login(context, new Reply(listener, true, LoginInfoModel.class)::callback, phone, password);
	}

	public static void my_autoLogin(Context context, my_autoLoginCallback callback, String userid, String autokey) {
		account(context, "/v1/account/autologin", "userid=" + EncoderUtil.encode(userid) + "&autokey="
				+ EncoderUtil.encode(autokey) + "&deviceid=" + EncoderUtil.encode(getDeviceId(context)), callback::callback);
	}

	/**
	 * With the key cleared, the next account call handshakes again; Reply calls this on code "18".
	 */
	public static void resetSecureKey() {
		Config.TOKEN = null;
		Config.RANDOM_KEY = null;
	}

	/**
	 * The same id is sent as deviceid in handshake, register, login, third-party login and
	 * one-step bodies, and put in the pay order.
	 */
	public static String getDeviceId(Context context) {
		return IMEIUtil.getDeviceIdAndroidId(context);
	}

	/** 保存登录信息，null 清除 */
	public static void setLoginInfo(Context context, LoginInfoModel info) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		if (info == null) {
			// Phone and guest id are not removed, so getLoginInfo still returns them after logout.
			editor.remove("gl_userid").remove("gl_ticket").remove("gl_autokey").remove("gl_isguest");
		} else {
			editor.putString("gl_userid", info.getUserid()).putString("gl_ticket", info.getTicket())
					.putString("gl_autokey", info.getAutokey()).putBoolean("gl_isguest", info.isGuest());
			// A null phone or guest id leaves the stored value untouched, keeping the last known
			// one.
			if (info.getPhone() != null) {
				editor.putString("gl_phone", info.getPhone());
			}
			if (info.getGuestid() != null) {
				editor.putString("guestid", info.getGuestid());
			}
		}
		// commit writes synchronously, so isLogin sees the change as soon as this returns.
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
		info.setGuestid(prefs.getString("guestid", null));
		info.setIsGuest(prefs.getBoolean("gl_isguest", false));
		return info;
	}

	public static boolean isLogin(Context context) {
		LoginInfoModel info = getLoginInfo(context);
		// Being logged in means both a user id and a ticket are stored; the autokey and guest flag
		// are not checked.
		return info.getUserid() != null && info.getTicket() != null;
	}

	/**
	 * 激活界面（LoginDialog），任意线程可调用：关闭时回调 -100，激活后回调 0；
	 * 账号激活之前不算登录
	 */
	public static void my_activateView(final Activity activity, final my_activateCodeCallback callback,
			final boolean autoLogin, final boolean isPortrait) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stored login is cleared before the dialog opens, so isLogin stays false until
				// the dialog logs in again.
				setLoginInfo(activity, null);
				LoginDialog dialog = new LoginDialog(activity, ResourceUtil.getStyleId(activity, "gl_dialog_login"),
						ResourceUtil.getLayoutId(activity, isPortrait ? "gl_login_activate_portrait" : "gl_login_activate"),
						autoLogin, new LoginCallback() {
							// Makes the caller's callback run at most once per dialog, whichever
							// event reports first.
							private boolean reported;

							@Override
							public void callback(int code, String message, Map<String, String> data) {
								// reported once: activated (the login it reports) or closed
								if (!reported) {
									reported = true;
									callback.callback(code, data);
								}
							}
						});
				LoginDialog.hasShowDialog = false;
				dialog.show();
			}
		});
	}

	public static void my_logout(Activity activity, final LogoutCallback callback) {
		LoginInfoModel info = getLoginInfo(activity);
		// Credentials are read before they are cleared. The local logout happens at once, whatever
		// the server replies.
		String body = "userid=" + EncoderUtil.encode(info.getUserid()) + "&ticket=" + EncoderUtil.encode(info.getTicket());
		setLoginInfo(activity, null);
		// The body is sent in plain text but signed, unlike account calls, which also encrypt.
		request("/v1/account/logout", body, SignUtil.sign(body), new my_handshakeCallback() {
			@Override
			public void callback(Map<?, ?> map) {
				// The data map is always empty; a network failure gives code -1 and the timeout
				// message.
				callback.callback(codeOf(map), messageOf(map), new HashMap<String, String>());
			}
		});
	}

	/** 查询订单是否已发货：status 为 "1" 时回调 0 */
	public static void checkOrderStatus(Activity activity, String orderId, boolean isPortrait,
			final CheckPayOrderStatusCallback callback) {
		// The order id goes in the query string, with an empty body and no signature.
		request("/v1/downjoypay/order/status?orderid=" + EncoderUtil.encode(orderId), "", "", new my_handshakeCallback() {
			@Override
			public void callback(Map<?, ?> map) {
				Map<String, String> data = new HashMap<String, String>();
				String status = map == null ? null : JsonUtils.getValue((String) map.get("data"), "status");
				data.put("status", status);
				// Only status "1" maps to 0; every other outcome maps to -1. A network failure
				// leaves status null in data.
				callback.callback("1".equals(status) ? 0 : -1, messageOf(map), data);
			}
		});
	}

	public static void my_getTicket(Activity activity, String gameId, String areaId, final GetTicketCallback callback) {
		// The area is remembered even if the ticket request fails; my_getGameArea returns it.
		gameArea = areaId;
		LoginInfoModel info = getLoginInfo(activity);
		String body = "gameid=" + EncoderUtil.encode(gameId) + "&areaid=" + EncoderUtil.encode(areaId) + "&userid="
				+ EncoderUtil.encode(info.getUserid()) + "&ticket=" + EncoderUtil.encode(info.getTicket());
		request("/v1/account/ticket", body, SignUtil.sign(body), new my_handshakeCallback() {
			@Override
			public void callback(Map<?, ?> map) {
				Map<String, String> data = new HashMap<String, String>();
				// The ticket key is set only on code "0", so data.get("ticket") is null on
				// failure.
				if (map != null && "0".equals(map.get("code"))) {
					data.put("ticket", JsonUtils.getValue((String) map.get("data"), "ticket"));
				}
				callback.callback(codeOf(map), messageOf(map), data);
			}
		});
	}

	/**
	 * Reply goes straight in as the account callback, since it implements my_handshakeCallback.
	 */
	public static void my_thirdlogin(Context context, CommonListener listener, String ticket, String thirdLoginType) {
		account(context, "/v1/account/thirdlogin", "ticket=" + EncoderUtil.encode(ticket) + "&type="
				+ EncoderUtil.encode(thirdLoginType) + "&deviceid=" + EncoderUtil.encode(getDeviceId(context)),
				new Reply(listener, true, LoginInfoModel.class));
	}

	public static void my_activateCode(Context context, final my_activateCodeCallback callback, String phone,
			String activateCode) {
		account(context, "/v1/account/activate", "phone=" + EncoderUtil.encode(phone) + "&code="
				+ EncoderUtil.encode(activateCode), map -> callback.callback(codeOf(map), map));
	}

	public static void my_activateCode(Context context, CommonListener listener, String phone, String activateCode) {
		final Reply reply = new Reply(listener, false, LoginInfoModel.class);
		// The int code is dropped here; Reply reads the code from the map again.
		my_activateCode(context, (code, map) -> reply.callback(map), phone, activateCode);
	}

	public static void my_getSndaStatus(Context context, my_getSndaStatusCallback callback) {
		account(context, "/v1/account/signin/status", "", callback::callback);
	}

	public static void my_getSndaStatus(Context context, CommonListener listener) {
		my_getSndaStatus(context, new Reply(listener, false, GeneralModel.class)::callback);
	}

	public static void my_subLogin(Context context, my_subLoginCallback callback, String userid, String subid) {
		account(context, "/v1/account/sublogin", "userid=" + EncoderUtil.encode(userid) + "&subid="
				+ EncoderUtil.encode(subid), callback::callback);
	}

	public static void my_subLogin(Context context, CommonListener listener, String userid, String subid) {
		my_subLogin(context, new Reply(listener, true, LoginInfoModel.class)::callback, userid, subid);
	}

	/** 子账号列表：data 中 subAccounts 为 [{accid, accname}] 的 JSON 文本 */
	public static void my_querySubAccount(Context context, my_querySubAccountCallback callback, String userid) {
		// intReply turns the reply into (code, message, content map) for the list, add and upgrade
		// calls.
		account(context, "/v1/account/subaccount/list", "userid=" + EncoderUtil.encode(userid), intReply(callback));
	}

	public static void my_querySubAccount(Context context, CommonListener listener, String userid) {
		my_querySubAccount(context, toListener(listener), userid);
	}

	public static void my_addSubAccount(Context context, my_addSubAccountCallback callback, String userid, String name) {
		account(context, "/v1/account/subaccount/add", "userid=" + EncoderUtil.encode(userid) + "&name="
				+ EncoderUtil.encode(name), intReply(callback::callback));
	}

	public static void my_addSubAccount(Context context, CommonListener listener, String userid, String name) {
		my_addSubAccount(context, toListener(listener)::callback, userid, name);
	}

	public static void my_guestUpgrade(Context context, my_guestUpgradeCallback callback, String userid,
			String guestid, String name) {
		account(context, "/v1/account/guest/upgrade", "userid=" + EncoderUtil.encode(userid) + "&guestid="
				+ EncoderUtil.encode(guestid) + "&name=" + EncoderUtil.encode(name), intReply(callback::callback));
	}

	public static void my_guestUpgrade(Context context, CommonListener listener, String userid, String guestid,
			String name) {
		my_guestUpgrade(context, toListener(listener)::callback, userid, guestid, name);
	}

	public static void my_getTicket(Activity activity, String gameId, String areaId,
			final GetTicketResultListener listener) {
		my_getTicket(activity, gameId, areaId, new GetTicketCallback() {
			@Override
			public void callback(int code, String message, Map<String, String> data) {
				// data is never null, since my_getTicket always passes a map; a failed request
				// yields a null ticket.
				GHomeInfo info = new GHomeInfo(code, data.get("ticket"), message);
				if (code == ErrorCode.SUCCESS) {
					listener.onSuccess(info);
				} else {
					listener.onFault(info);
				}
			}
		});
	}

	public static void my_logout(Activity activity, final ResultListener listener) {
		my_logout(activity, new LogoutCallback() {
			@Override
			public void callback(int code, String message, Map<String, String> data) {
				listener.onGHomeResult(code, new GHomeInfo(code, null, message));
			}
		});
	}

	/** {code, message, data} 转为 (code, message, data 的各项)；data 的 result 为 "1" 时 code 为 -1 */
	private static my_handshakeCallback intReply(final my_querySubAccountCallback callback) {
		return new my_handshakeCallback() {
			@Override
			public void callback(Map<?, ?> map) {
				// bindDataToModel turns the data JSON into a map. A null result is replaced by an
				// empty map, so the puts below always work.
				Map content = map == null ? null : JsonUtils.bindDataToModel((String) map.get("data"));
				if (content == null) {
					content = new HashMap();
				}
				int code = map == null ? -1 : codeOf(map);
				// With result "1", the message inside data wins and the code becomes -1, even if
				// the server code was 0. For example, code "0" with data {result:"1",
				// message:"name taken"} gives (-1, "name taken").
				String message = "1".equals(content.get("result")) ? (String) content.get("message") : messageOf(map);
				content.put("message", message);
				callback.callback("1".equals(content.get("result")) ? -1 : code, message, content);
			}
		};
	}

	/** 子账号列表在 "arr" 下交给登录框 */
	private static my_querySubAccountCallback toListener(final CommonListener listener) {
		return new my_querySubAccountCallback() {
			@Override
			public void callback(int code, String message, Map content) {
				if (code == 0) {
					// The list is copied under "arr". content is never null here, because intReply
					// always passes a map.
					content.put("arr", content.get("subAccounts"));
					listener.success(0, content);
				} else {
					listener.fault(code, message);
				}
			}
		};
	}

	/** 登录是否仍有效：data 的 status 为 "1" 时有效 */
	public static void my_checkToken(Context context, my_checkTokenCallback callback) {
		LoginInfoModel info = getLoginInfo(context);
		// Sends the stored user id and ticket; the raw callback judges validity from the status in
		// data.
		account(context, "/v1/account/checktoken", "userid=" + EncoderUtil.encode(info.getUserid()) + "&ticket="
				+ EncoderUtil.encode(info.getTicket()), callback::callback);
	}

	/**
	 * 网页支付：为登录的用户打开 PayActivity；页面关闭后按服务器的订单状态回调，
	 * 0 已支付，-3 暂未支付
	 */
	public static void my_payInGame(final Activity activity, final String orderid, String areaId, String productId,
			String extend, final PayCallback callback) {
		// userid is null when nobody is logged in, yet the pay page still opens.
		String userid = getLoginInfo(activity).getUserid();
		final Map<String, String> retMap = new HashMap<String, String>();
		retMap.put("orderid", orderid);
		retMap.put("areaid", areaId);
		retMap.put("productid", productId);
		retMap.put("extend", extend);
		retMap.put("userid", userid);
		// Static hook run when PayActivity exits. It sets the field back to null before querying,
		// and a newer payment replaces the hook of an unfinished one.
		PayActivity.event = new PayActivity.ExitPayActivityEvent() {
			@Override
			public void onEvent() {
				PayActivity.event = null;
				checkOrderStatus(activity, orderid, false, new CheckPayOrderStatusCallback() {
					@Override
					public void callback(final int code, String message, Map<String, String> data) {
						// Posts to the activity's UI thread before reporting the result.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Any non-zero status, network failure included, is reported as -3
								// with the same order details map.
								callback.callback(code == 0 ? 0 : -3, code == 0 ? "支付成功。" : "支付暂未成功。", retMap);
							}
						});
					}
				});
			}
		};
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("orderData", new OrderModel(areaId, getDeviceId(activity), extend, orderid, productId,
				IMEIUtil.getSimId(activity), userid));
		activity.startActivity(intent);
	}

	public static void my_getCountryCodes(Context context, my_getCountryCodesCallback callback) {
		account(context, "/v1/account/countrycodes", "", callback::callback);
	}

	/**
	 * 一键注册：服务器收到本机的上行短信后登录；code "70" 表示尚未收到，
	 * 调用方经 mHandler（needLoopsmsup）以同一回调再查
	 */
	public static void my_oneStepLogin(Context context, my_oneStepLoginCallback callback, String loopType) {
		// Saved before sending, so mHandler can repeat exactly this call.
		oneStepContext = context;
		oneStepCallback = callback;
		oneStepLoopType = loopType;
		account(context, "/v1/account/onestep", "deviceid=" + EncoderUtil.encode(getDeviceId(context)) + "&type="
				+ EncoderUtil.encode(loopType), callback::callback);
	}

	/**
	 * 账号请求：先握手（没有密钥时），参数以 3DES 加密为 cipher，并签名
	 */
	private static void account(Context context, final String path, final String plain,
			final my_handshakeCallback callback) {
		// Without a key the request is deferred: handshake first, then retry once. If the
		// handshake still leaves no key, the callback receives the handshake reply itself.
		if (Config.RANDOM_KEY == null) {
			my_handshake(context, new my_handshakeCallback() {
				@Override
				public void callback(Map<?, ?> map) {
					if (Config.RANDOM_KEY == null) {
						callback.callback(map);
					} else {
						// Re-enters with the key now set, so the handshake branch is skipped and
						// context is no longer needed.
						account(null, path, plain, callback);
					}
				}
			});
			return;
		}
		String cipher;
		try {
			// Everything in plain becomes one cipher parameter. The signature covers the plain
			// text, not the cipher.
			cipher = DESUtil.des3encrypt(plain, Config.RANDOM_KEY);
		} catch (Exception e) {
			// An encryption failure is reported like a network error, with a null map.
			callback.callback(null);
			return;
		}
		request(path, "cipher=" + EncoderUtil.encode(cipher), SignUtil.sign(plain), callback);
	}

	/**
	 * 把 {code, message, data} 交给登录框的 CommonListener：data 解密（encrypted 时）后绑定为 model，
	 * result 为 "1" 或 code 非 "0" 时 onFault；成功时 params 含 data 的各项与 "login_info"（登录信息）
	 */
	private static class Reply implements my_handshakeCallback {

		private final CommonListener listener;
		private final boolean encrypted;
		private final Class<?> model;
		/**
		 * Set by parse and read right after by callback to build the listener's map.
		 */
		private String data;

		Reply(CommonListener listener, boolean encrypted, Class<?> model) {
			this.listener = listener;
			this.encrypted = encrypted;
			this.model = model;
		}

		@Override
		public void callback(Map<?, ?> map) {
			GeneralModel result = parse(map);
			// The model only decides success. The listener gets a map built from the same data,
			// plus the model under "login_info" for login replies.
			if (result != null) {
				Map params = JsonUtils.bindDataToModel(data);
				if (result instanceof LoginInfoModel) {
					params.put("login_info", result);
				}
				listener.success(0, params);
			}
		}

		/** 失败时已回调 onFault 并返回 null */
		private GeneralModel parse(Map<?, ?> map) {
			// A missing map or code is treated as a network error.
			if (map == null || map.get("code") == null) {
				listener.fault(ErrorCode.NETWORK_ERROR, "网络超时，请稍候再试。");
				return null;
			}
			if (!"0".equals(map.get("code"))) {
				// Code "18" clears the token and key, so the next account call handshakes again.
				if ("18".equals(map.get("code"))) {
					resetSecureKey();
				}
				listener.fault(codeOf(map), messageOf(map));
				return null;
			}
			data = (String) map.get("data");
			try {
				if (encrypted) {
					data = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
				}
			} catch (Exception e) {
				// A decryption failure is not reported by itself; data becomes empty and the
				// binding step below decides.
				data = "";
			}
			GeneralModel result = data == null ? null : (GeneralModel) JsonUtils.bindData(data, model);
			if (result == null) {
				listener.fault(ErrorCode.UNKOWN, "请求数据错误");
			} else if ("1".equals(result.getResult())) {
				listener.fault(ErrorCode.UNKOWN, result.getMessage());
				return null;
			}
			return result;
		}
	}

	/** 每个服务器请求都经过这里：成功、失败都把 {code, message, data} 交给回调，网络错误时为 null */
	private static void request(String path, String body, String sign, final my_handshakeCallback callback) {
		// onSuccess and onFailure both pass the map on unchanged; success or failure is read from
		// its code field.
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

	/**
	 * Returns -1 for a null map, a missing code or a non-numeric code.
	 */
	private static int codeOf(Map<?, ?> map) {
		try {
			return Integer.parseInt((String) map.get("code"));
		} catch (Exception e) {
			return -1;
		}
	}

	private static String messageOf(Map<?, ?> map) {
		// A null map means the request got no reply, so the fixed timeout text is used.
		return map == null ? "网络超时，请稍候再试。" : (String) map.get("message");
	}
}
