/*
 * Connects the IGHomeApi lifecycle to the Downjoy channel client and the GamePlus platform:
 * initialize, login, pay, logout, pause, resume, the float icon and destroy. initialize fetches
 * channel settings from GamePlus and builds one shared Downjoy client; login and pay refuse to
 * start without that client, and pay also needs the userid that a successful login stores. Login
 * chains the Downjoy dialog, a GamePlus handshake and a backend account request, and may add an
 * activation view; pay requests a server order, opens the Downjoy payment dialog, then has
 * GamePlus confirm the order. All state is static, every lifecycle method does its work inside
 * runOnUiThread, and results go back through doCallback or doToastAndCallback, tagged 1 in
 * initialize, 2 in login, 3 in pay and 4 in logout, with a few cancel-style exceptions.
 */
package com.quararex.ghome.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.impl.network.GLPostRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.callback.CheckPayOrderStatusCallback;
import com.nornetia.gameplus.callback.ConfigurationCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.my_activateCodeCallback;
import com.nornetia.gameplus.callback.my_handshakeCallback;
import com.nornetia.gameplus.config.Config;
import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.belvatro.android.gt.sdk.push.util.DESUtil;
import com.belvatro.android.gt.sdk.push.util.EncoderUtil;
import com.belvatro.android.gt.sdk.push.util.IMEIUtil;
import com.belvatro.android.gt.sdk.push.util.MD5Util;
import com.nornetia.gameplus.util.SignUtil;
import com.quararex.ghome.activity.InitActivity;
import com.quararex.ghome.sdk.common.Constants;
import com.quararex.ghome.sdk.common.GHomeApiBase;
import com.quararex.ghome.sdk.common.IGHomeApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 当乐SDK提供类
 */
public class GHome extends GHomeApiBase {

    /**
     * One code serves three places: GamePlus.setMarketCode, the channel argument of the
     * configuration request, and getChannelCode, so changing it changes all three together.
     */
    private static final String CHANNEL_DOWNJOY_MARKET_CODE = "G22";
    /**
     * Placed at both ends of the parameter string that pay hashes, so every order signature
     * depends on this value.
     */
    private static final String KEY = "YOUR_SIGN_KEY";

    /**
     * Created lazily by getInstance; the instance has no fields of its own, because all state
     * below is static.
     */
    private static GHome instance;
    /**
     * The shared client, built in initialize and cleared in destroy; every Downjoy call in this
     * class checks it first or ends with error -10869611 while it is null.
     */
    private static Downjoy downjoy;
    /**
     * Set from user_id when the backend login succeeds and cleared by logout; pay ends with
     * -10869607 while it is null, and logout skips the channel logouts.
     */
    private static String userid;
    /**
     * True only between a successful initialize and the next destroy; a repeated initialize checks
     * it to skip the configuration request.
     */
    private static boolean initFlag = false;
    /**
     * The app_id from the configuration, kept so getLoginUrl can send it as the appid parameter.
     */
    private static String dangleAppId;
    /**
     * Set once the configuration carries orientation 2; no code in this class sets it back to
     * false, and it is passed to the activation view and to the order status check.
     */
    private static boolean isPortrait = false;

    /**
     * Lazy single instance; since every field is static, any reference a caller holds sees the
     * same client and login state.
     */
    public static GHome getInstance() {
        if (instance == null) {
            instance = new GHome();
        }
        return instance;
    }

    /**
     * @see IGHomeApi#initialize(Activity, String, com.quararex.ghome.sdk.common.IGHomeApi.Callback)
     */
    @Override
    public void initialize(final Activity activity, final String gameId, final IGHomeApi.Callback callback) {

        LogDebugger.println("GHome.initialize() -> gameId=" + gameId);
        // The whole body runs on the UI thread, so it is ordered with the runnables the other
        // methods post.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A repeat call after success skips the network and answers through the short
                // doCallback form with code 0, an empty message and an empty map, unlike the
                // code-1 form the first success uses.
                if (initFlag) {
                    doCallback(activity, callback, 0, "", new HashMap<String, String>());
                } else {
                    // The market code is set before my_initGame, and the same constant names the
                    // channel in the configuration request below.
                    GamePlus.setMarketCode(CHANNEL_DOWNJOY_MARKET_CODE);
                    GamePlus.setSdkVersion("3.1.2.1");
                    GamePlus.my_initGame(activity, gameId);

                    // Only jsonContent is read here; a null or malformed body, or a missing
                    // app_id, app_key or merchant_id, throws and ends in the catch branch.
                    GamePlus.my_getAppConfiguration(activity, CHANNEL_DOWNJOY_MARKET_CODE,
                            new ConfigurationCallback() {
                                @Override
                                public void callback(int code, String message,
                                        String jsonContent) {
                                    try {
                                        // the configuration holds the channel app key, so its content is not logged
                                        LogDebugger
                                                .println("GHome.initialize() -> data received");

                                        // Parsing happens on whatever thread delivers the
                                        // callback; only the work that touches Downjoy is posted
                                        // back to the UI thread below.
                                        JSONObject mJson = new JSONObject(
                                                jsonContent);
                                        // log_enable defaults to 0, and only the value 1 turns
                                        // GamePlus logging on below; 0, 2 or a missing key all
                                        // leave it off.
                                        final int intLogLevel = mJson.optInt(
                                                "log_enable", 0);
                                        // The three credentials use getString, so a missing one
                                        // aborts initialization, while server_seq_num uses
                                        // optString and falls back to "1".
                                        final String appId = mJson
                                                .getString("app_id");
                                        final String appKey = mJson
                                                .getString("app_key");
                                        final String merchantId = mJson
                                                .getString("merchant_id");
                                        final String serverSeqNum = mJson
                                                .optString("server_seq_num",
                                                        "1");
                                        //竖屏配置，默认为横屏
                                        final int orientation = mJson.optInt("orientation", 1);
                                        // orientation defaults to 1, and only 2 sets isPortrait; a
                                        // later configuration with 1 does not clear a flag that is
                                        // already set.
                                        if(orientation == 2) {
                                            isPortrait = true;
                                        }
                                        // This second hop puts Downjoy construction and the icon
                                        // setup on the UI thread, where every other method touches
                                        // downjoy, whatever thread the configuration arrived on.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                boolean logEnabled = false;
                                                // Only an exact 1 enables logging; any other integer
                                                // keeps logEnabled false.
                                                if (intLogLevel == 1) {
                                                    logEnabled = true;
                                                }

                                                // Assigned in the same runnable as downjoy and
                                                // before it, so any login that passes the downjoy
                                                // null check finds dangleAppId already set.
                                                dangleAppId = appId;
                                                GamePlus.setLogEnabled(logEnabled);

                                                // Builds the shared client from merchant_id, app_id,
                                                // server_seq_num and app_key; login, logout, pay,
                                                // pause, resume and showFloatIcon all act on this
                                                // field.
                                                downjoy = Downjoy
                                                        .getInstance(activity,
                                                                merchantId,
                                                                appId,
                                                                serverSeqNum,
                                                                appKey);

                                                // Position 0 is also the fallback in showFloatIcon's
                                                // switch; showFloatIcon posts its own runnable,
                                                // which runs after this one, when downjoy is already
                                                // assigned.
                                                showFloatIcon(activity, true,
                                                        0);
                                                // The flag is raised only after the client exists;
                                                // destroy clears both together, so an early return
                                                // from a repeated initialize always has a client
                                                // behind it.
                                                initFlag = true;
                                                // Success uses code 1, detail code 0 and an empty
                                                // map, and it is issued before InitActivity is
                                                // started.
                                                doCallback(
                                                        activity,
                                                        callback,
                                                        1,
                                                        "initialize success",
                                                        "",
                                                        0,
                                                        "初始化成功",
                                                        new HashMap<String, String>());
                                                // Started from the caller's activity, after the
                                                // success callback has already gone out.
                                                activity.startActivity(new Intent(activity, InitActivity.class));
                                            }
                                        });

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any parse or missing-key failure reports code 1 with
                                        // error -10869610; initFlag stays false and downjoy stays
                                        // unset, so the next initialize repeats the whole request.
                                        doToastAndCallback(
                                                activity,
                                                callback,
                                                1,
                                                "initialize failed:"
                                                        + e.getMessage(),
                                                "",
                                                -10869610,
                                                Constants
                                                        .getErrorMsg(-10869610),
                                                new HashMap<String, String>());
                                    }
                                }
                            });
                }
            }
        });

    }

    /**
     * @see IGHomeApi#destroy(android.app.Activity)
     */
    @Override
    public void destroy(final Activity activity) {
        LogDebugger.println("GHome.destroy()");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag makes the next initialize fetch the configuration and build a
                // new client; userid, dangleAppId and isPortrait are left as they are.
                initFlag = false;
                // The null check means destroy before initialize, or a second destroy, only resets
                // the flag.
                if (downjoy != null) {
                    downjoy.destroy();
                    downjoy = null;
                }
                LogDebugger.println("GHome.destroy() -> end");
            }
        });
    }

    /**
     * @see IGHomeApi#login(Activity, com.quararex.ghome.sdk.common.IGHomeApi.Callback)
     */
    @Override
    public void login(final Activity activity, final IGHomeApi.Callback callback) {
        LogDebugger.println("GHome.login()");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no client, because initialize has not finished, failed, or destroy ran,
                // login ends at once with -10869611 and an empty map.
                if (downjoy == null) {
                    doToastAndCallback(
                            activity,
                            callback,
                            2,
                            Constants
                                    .getErrorMsg(-10869611),
                            "",
                            -10869611,
                            Constants
                                    .getErrorMsg(-10869611),
                            new HashMap<String, String>());
                    return;
                }

                // The listener has three outcomes: onLoginSuccess continues the chain, while
                // onLoginError and onError end it with an error callback.
                downjoy.openLoginDialog(activity, new CallbackListener() {
                    @Override
                    public void onLoginSuccess(Bundle bundle) {
                        // Member id and token are read from the Downjoy bundle under dj_mid and
                        // dj_token and passed to getLoginUrl; a missing key gives null, which is
                        // handed to EncoderUtil.encode as is.
                        final String memberId = bundle.getString("dj_mid");
                        final String token = bundle.getString("dj_token");

                        // The GamePlus handshake has to succeed before the backend account call is
                        // made.
                        GamePlus.my_handshake(activity,
                                new my_handshakeCallback() {
                                    @Override
                                    public void callback(Map<? , ?> data) {
                                        // Success means the code entry equals the string "0";
                                        // because String.equals is used, an Integer 0 in the map
                                        // counts as a failed handshake.
                                        if (data != null
                                                && data.get("code") != null
                                                && "0".equals(data.get("code"))) {
                                            //call backend api  /v1/account/downjoy/user
                                            String deviceId = GamePlus.getDeviceId(activity);
                                            // The same "deviceid=..." text is signed with SignUtil
                                            // and 3DES-encrypted with Config.RANDOM_KEY; the
                                            // signature goes with the request and the ciphertext
                                            // goes in the URL as cipher.
                                            String randomCodeDes = "deviceid=" + deviceId;
                                            String signature = SignUtil.sign(randomCodeDes);
                                            // Starts empty, so if encryption throws, the request
                                            // still goes out with an empty cipher parameter.
                                            String result = "";
                                            try {
                                                result = DESUtil.des3encrypt(randomCodeDes, Config.RANDOM_KEY);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // All login parameters travel in the URL built by
                                            // getLoginUrl; the body is empty and the device-id
                                            // signature is the third constructor argument.
                                            GLRequestExecutor
                                                    .doAsync(
                                                            new GLPostRequest(
                                                                    getLoginUrl(
                                                                            token,
                                                                            memberId,
                                                                            result),
                                                                    "",
                                                                    signature) {
                                                                @Override
                                                                protected void onSuccess(Map<?, ?> map) {
                                                                    // Filled only on the direct login path; it is also
                                                                    // the map passed with the error callback in the
                                                                    // catch below.
                                                                    Map<String, String> data = new HashMap<String, String>();
                                                                    try {
                                                                        // The data entry must be a JSON string holding
                                                                        // ticket, activation and user_id; non-string data
                                                                        // throws ClassCastException, and a missing key
                                                                        // throws JSONException, both caught below.
                                                                        String dataStr = (String) map
                                                                                .get("data");
                                                                        JSONObject mjson = new JSONObject(
                                                                                dataStr);
                                                                        final String ticket = mjson
                                                                                .getString("ticket");
                                                                        final String activation = mjson
                                                                                .getString("activation");
                                                                        // userid is stored before the activation decision,
                                                                        // so it stays set even while the activation view is
                                                                        // still open.
                                                                        userid = mjson
                                                                                .getString("user_id");

                                                                        // Userid and ticket are registered with GamePlus on
                                                                        // both paths, before any callback is made.
                                                                        LoginInfoModel loginInfo = new LoginInfoModel();
                                                                        loginInfo
                                                                                .setUserid(userid);
                                                                        loginInfo
                                                                                .setTicket(ticket);

                                                                        GamePlus.setLoginInfo(
                                                                                activity,
                                                                                loginInfo);

                                                                        // activation "1" routes through the GamePlus
                                                                        // activation view; any other value, for example "0",
                                                                        // reports the login straight away.
                                                                        if ("1".equals(activation)) {
                                                                            // The activation result decides the login outcome:
                                                                            // -100 is passed on, and every other code finishes
                                                                            // the login.
                                                                            my_activateCodeCallback activateCodecall = new my_activateCodeCallback() {

                                                                                @Override
                                                                                public void callback(
                                                                                        int code,
                                                                                        Map<? , ?> mdata) {
                                                                                    Map<String, String> mydata = new HashMap<String, String>();

                                                                                    // -100 goes out through the short doToastAndCallback
                                                                                    // form with an empty map, the same way a cancelled
                                                                                    // Downjoy dialog is reported below.
                                                                                    if (code == -100) {
                                                                                        doToastAndCallback(
                                                                                                activity,
                                                                                                callback,
                                                                                                -100,
                                                                                                Constants
                                                                                                        .getErrorMsg(-100),
                                                                                                mydata);
                                                                                    } else {
                                                                                        // Any other activation code counts as success, and
                                                                                        // the map has the same shape as the direct path: an
                                                                                        // empty phone, the ticket and the stored userid.
                                                                                        mydata.put(
                                                                                                "phone",
                                                                                                "");
                                                                                        mydata.put(
                                                                                                "ticket",
                                                                                                ticket);
                                                                                        mydata.put(
                                                                                                "userid",
                                                                                                userid);

                                                                                        // Same code 2 and detail 0 as a plain login; only
                                                                                        // the message text shows that activation took place.
                                                                                        doCallback(
                                                                                                activity,
                                                                                                callback,
                                                                                                2,
                                                                                                "activate and login success",
                                                                                                "",
                                                                                                0,
                                                                                                "激活并登陆成功",
                                                                                                mydata);
                                                                                    }
                                                                                }
                                                                            };
                                                                            // The false argument is passed unchanged, and
                                                                            // isPortrait comes from the configuration, as it
                                                                            // does for checkOrderStatus in pay.
                                                                            GamePlus.my_activateView(activity, activateCodecall, false, isPortrait);
                                                                        } else {
                                                                            // The result map always carries phone as an empty
                                                                            // string, next to the backend ticket and userid.
                                                                            data.put(
                                                                                    "phone",
                                                                                    "");
                                                                            data.put(
                                                                                    "ticket",
                                                                                    ticket);
                                                                            data.put(
                                                                                    "userid",
                                                                                    userid);

                                                                            // Code 2 with detail 0 is the success shape the
                                                                            // caller sees for login.
                                                                            doCallback(
                                                                                    activity,
                                                                                    callback,
                                                                                    2,
                                                                                    "login success",
                                                                                    "",
                                                                                    0,
                                                                                    "登陆成功",
                                                                                    data);
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                        // Any exception while parsing the account data or
                                                                        // registering the login ends with error -10869608.
                                                                        doToastAndCallback(
                                                                                activity,
                                                                                callback,
                                                                                2,
                                                                                "login failed:"
                                                                                        + e.getMessage(),
                                                                                "",
                                                                                -10869608,
                                                                                Constants
                                                                                        .getErrorMsg(-10869608),
                                                                                data);
                                                                    }
                                                                }

                                                                @Override
                                                                protected void onFailure(
                                                                        Map<?, ?> map) {
                                                                    // When the failure map has a message, that message
                                                                    // becomes the caller-visible text under -10869602,
                                                                    // and the whole map is appended to the detail text;
                                                                    // otherwise both texts come from -10869601.
                                                                    if (map != null
                                                                            && map.get("message") != null) {
                                                                        doToastAndCallback(
                                                                                activity,
                                                                                callback,
                                                                                2,
                                                                                Constants
                                                                                        .getErrorMsg(-10869602)
                                                                                        + ":"
                                                                                        + map.toString(),
                                                                                "",
                                                                                -10869602,
                                                                                map.get("message")
                                                                                        .toString(),
                                                                                new HashMap<String, String>());
                                                                    } else {
                                                                        doToastAndCallback(
                                                                                activity,
                                                                                callback,
                                                                                2,
                                                                                Constants
                                                                                        .getErrorMsg(-10869601),
                                                                                "",
                                                                                -10869601,
                                                                                Constants
                                                                                        .getErrorMsg(-10869601),
                                                                                new HashMap<String, String>());
                                                                    }

                                                                }
                                                            });

                                        } else {
                                            // Reached when the handshake returns null, lacks a
                                            // code, or returns any code other than "0"; no backend
                                            // request is sent.
                                            doToastAndCallback(
                                                    activity,
                                                    callback,
                                                    2,
                                                    "login failed:handshake failed",
                                                    "",
                                                    -10869608,
                                                    Constants
                                                            .getErrorMsg(-10869608),
                                                    new HashMap<String, String>());
                                        }
                                    }
                                });

                    }

                    @Override
                    public void onLoginError(DownjoyError error) {
                        // error code 100 时为用户点击了取消操作
                        if (error.getMErrorCode() == 100) {
                            doToastAndCallback(
                                    activity,
                                    callback,
                                    -100,
                                    Constants
                                            .getErrorMsg(-100),
                                    new HashMap<String, String>());
                        } else {
                            // Other Downjoy errors are folded into -10869603, and the Downjoy
                            // message and code are kept in the detail text through "%s(%d)"; for
                            // example, message "timeout" with code 2 gives "timeout(2)".
                            int errorCode = error.getMErrorCode();
                            String errorMsg = error.getMErrorMessage();
                            doToastAndCallback(
                                    activity,
                                    callback,
                                    2,
                                    "login failed:"
                                            + String.format("%s(%d)",
                                            errorMsg, errorCode),
                                    "",
                                    -10869603,
                                    Constants
                                            .getErrorMsg(-10869603),
                                    new HashMap<String, String>());
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        // Errors thrown inside the Downjoy dialog are reported with the same
                        // -10869603 code, and only the error message goes in the detail.
                        String errorMsg = error.getMessage();
                        doToastAndCallback(
                                activity,
                                callback,
                                2,
                                "login failed:" + errorMsg,
                                "",
                                -10869603,
                                Constants
                                        .getErrorMsg(-10869603),
                                new HashMap<String, String>());
                    }
                });
            }
        });
    }

    /**
     * @see IGHomeApi#logout(Activity, com.quararex.ghome.sdk.common.IGHomeApi.Callback)
     */
    @Override
    public void logout(final Activity activity, final IGHomeApi.Callback callback) {
        LogDebugger.println("GHome.logout()");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The Downjoy and GamePlus logouts run only after a login has stored userid; the
                // success callback below is sent either way, even when nobody was logged in.
                if (userid != null) {
                    // Without a client, the Downjoy step is skipped, but userid is still cleared
                    // and GamePlus is still logged out.
                    if (downjoy != null) {
                        // The three Downjoy listener outcomes are only logged; none of them
                        // changes what the caller is told.
                        downjoy.logout(activity, new CallbackListener() {

                            @Override
                            public void onLogoutSuccess() {
                                LogDebugger.println("logout ok");
                            }

                            @Override
                            public void onLogoutError(DownjoyError error) {

                                int errorCode = error.getMErrorCode();
                                String errorMsg = error.getMErrorMessage();
                                LogDebugger.println(String.format(
                                        "%s(%d)", errorMsg, errorCode));
                            }

                            @Override
                            public void onError(Error error) {
                                LogDebugger.println(error.getMessage());

                            }
                        });
                    }
                    // Cleared at once, without waiting for either logout callback, so pay rejects
                    // new orders from this point on.
                    userid = null;

                    // my_logout runs after the Downjoy request has been issued, not after it
                    // completes.
                    GamePlus.my_logout(activity, new LogoutCallback() {

                        @Override
                        public void callback(int errorCode, String message,
                                Map<String, String> data) {
                            // A non-zero GamePlus result is logged and otherwise ignored.
                            if (errorCode != 0) {
                                LogDebugger.println(errorCode + ":" + message);
                            }

                        }
                    });

                }
                // Code 4 with detail 0 and an empty map, whatever the channel logouts returned.
                doCallback(
                        activity,
                        callback,
                        4,
                        "logout success",
                        "",
                        0,
                        "注销成功",
                        new HashMap<String, String>());
            }
        });
    }

    /**
     * Pay runs in four steps: build a signed order request, open the Downjoy payment dialog with
     * the server's answer, have GamePlus check the order, then report the result. Each callback
     * carries retMap, so the caller gets its own order fields back whether the payment succeeds or
     * fails.
     */
    @Override
    public void pay(final Activity activity, final String orderId,
            final String areaId, final String productId, final String extend,
            final IGHomeApi.Callback callback) {
        LogDebugger.println("GHome.pay() ->orderId=" + orderId + " areaId="
                + areaId + " productId=" + productId + " extend=" + extend);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // retMap is built before any check so every pay callback echoes the request
                // fields; userid is read at this point, so it is null in the map when the login
                // check below fails.
                final Map<String, String> retMap = new HashMap<String, String>();

                retMap.put("orderid", orderId);
                retMap.put("areaid", areaId);
                retMap.put("productid", productId);
                retMap.put("extend", extend);
                retMap.put("userid", userid);

                // A missing client ends the payment with -10869611, the same code login uses.
                if (downjoy == null) {

                    doToastAndCallback(
                            activity,
                            callback,
                            3,
                            Constants
                                    .getErrorMsg(-10869611),
                            "",
                            -10869611,
                            Constants
                                    .getErrorMsg(-10869611),
                            retMap);
                    return;
                }

                // A payment needs a logged-in user; without one it ends with -10869607 before any
                // request is sent.
                if (userid == null) {
                    doToastAndCallback(activity, callback,
                            3,
                            Constants
                                    .getErrorMsg(-10869607),
                            "", -10869607,
                            Constants
                                    .getErrorMsg(-10869607),
                            retMap);
                    return;

                }

                // Device and SIM ids are sent to the server and are also part of the signed
                // parameter string below.
                String deviceid = IMEIUtil.getDeviceIdAndroidId(activity);
                String simid = IMEIUtil.getSimId(activity);

                // The signed text lists keys in alphabetical order with raw, unencoded values; for
                // example, areaId "S1" and extend "x" give
                // "areaid=S1&deviceid=...&ext=x&gameorder=...".
                StringBuffer oriParas = new StringBuffer();
                oriParas.append("areaid=" + areaId);
                oriParas.append("&deviceid=" + deviceid);
                oriParas.append("&ext=" + extend);
                oriParas.append("&gameorder=" + orderId);
                oriParas.append("&productid=" + productId);
                oriParas.append("&simid=" + simid);
                oriParas.append("&userid=" + userid);

                // KEY goes at both ends and the whole string is lower-cased, so "areaid=S1" is
                // hashed as "areaid=s1"; the MD5 hex digest is then upper-cased before it is sent.
                String unsignedStr = (KEY + oriParas.toString() + KEY)
                        .toLowerCase();
                String signedStr = MD5Util.md5(unsignedStr).toUpperCase();

                // The body uses a different key order and URL-encoded values, so adding or
                // renaming a parameter means changing both this string and the signed one above.
                String postStr = "areaid=" + EncoderUtil.encode(areaId)
                        + "&productid=" + EncoderUtil.encode(productId)
                        + "&userid=" + EncoderUtil.encode(userid)
                        + "&gameorder=" + EncoderUtil.encode(orderId)
                        + "&deviceid=" + EncoderUtil.encode(deviceid)
                        + "&simid=" + EncoderUtil.encode(simid);

                // ext is appended last, after the other six fields.
                postStr = postStr + "&ext=" + EncoderUtil.encode(extend);

                // The body goes out as postStr with signedStr as its signature; onSuccess turns
                // the server's answer into the Downjoy payment dialog.
                GLRequestExecutor.doAsync(new GLPostRequest(getOrderUrl(), postStr, signedStr) {
                    @Override
                    protected void onSuccess(Map<?, ?> map) {
                        try {
                            // The data entry must be a JSON string; a different type throws
                            // ClassCastException into the catch below.
                            String dataStr = (String) map
                                    .get("data");
                            JSONObject json = new JSONObject(
                                    dataStr);

                            // gorder_id goes to Downjoy as the custom info, order_id is kept for
                            // the status check after payment, and item_name and money fill the
                            // dialog.
                            final String customInfo = json.getString("gorder_id");
                            final String serverorderid = json.getString("order_id");

                            final String productName = json.getString("item_name");
                            // money arrives as a string and is parsed to a float, so "6.00"
                            // becomes 6.0f; a non-numeric value throws NumberFormatException into
                            // the catch below.
                            final float amountf = Float.parseFloat(json.getString("money"));

                            // The dialog is posted to the UI thread, where all other downjoy calls
                            // in this class run.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downjoy.openPaymentDialog(activity, amountf, productName, customInfo, new CallbackListener() {
                                        @Override
                                        public void onPaymentSuccess(String orderNo) {

                                            // A Downjoy success is not reported on its own terms:
                                            // GamePlus checks the server order_id, and only status
                                            // 0 gives the code-0 success.
                                            GamePlus.checkOrderStatus(activity, serverorderid, isPortrait, new CheckPayOrderStatusCallback() {
                                                @Override
                                                public void callback(int checkOrderStatusCode, String message, Map<String, String> data) {
                                                    if (checkOrderStatusCode == 0) {
                                                        doCallback(
                                                                activity,
                                                                callback,
                                                                3,
                                                                "",
                                                                "",
                                                                0,
                                                                "支付成功。", retMap);

                                                    } else {
                                                        // Any non-zero status reports -10869604 with the
                                                        // order fields, even though the Downjoy payment step
                                                        // itself succeeded.
                                                        doToastAndCallback(
                                                                activity,
                                                                callback,
                                                                3,
                                                                "订单未发货",
                                                                "",
                                                                -10869604,
                                                                Constants
                                                                        .getErrorMsg(-10869604),
                                                                retMap);
                                                    }

                                                }
                                            });

                                        }

                                        @Override
                                        public void onPaymentError(DownjoyError error, String orderNo) {

                                            int errorCode = error.getMErrorCode();
                                            String errorMsg = error.getMErrorMessage();
                                            LogDebugger.println("GHome Dangle onPaymentError : " + String.format("%s(%d)", errorMsg, errorCode));

                                            // Downjoy error 103 is reported through the short form
                                            // with -10869609; every other code becomes -10869603,
                                            // with the Downjoy message and code in the detail
                                            // text.
                                            if (errorCode == 103) {
                                                doToastAndCallback(
                                                        activity,
                                                        callback,
                                                        -10869609,
                                                        Constants
                                                                .getErrorMsg(-10869609),
                                                        retMap);
                                            } else {
                                                doToastAndCallback(
                                                        activity,
                                                        callback,
                                                        3,
                                                        "pay failed:"
                                                                + String.format(
                                                                "%s(%d)",
                                                                errorMsg,
                                                                errorCode),
                                                        "",
                                                        -10869603,
                                                        Constants
                                                                .getErrorMsg(-10869603),
                                                        retMap);
                                            }
                                        }

                                        @Override
                                        public void onError(Error error) {
                                            // Errors thrown inside the payment dialog are reported
                                            // as -10869603 with the error message appended to the
                                            // text.
                                            doToastAndCallback(
                                                    activity,
                                                    callback,
                                                    3,
                                                    "pay failed:"
                                                            + error.getMessage(),
                                                    "",
                                                    -10869603,
                                                    Constants
                                                            .getErrorMsg(-10869603),
                                                    retMap);
                                        }
                                    });

                                }
                            });


                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception in parsing the order answer or posting the dialog ends
                            // with -10869604, the same code as a failed status check.
                            doToastAndCallback(
                                    activity,
                                    callback,
                                    3,
                                    "pay failed:" + e.getMessage(),
                                    "",
                                    -10869604,
                                    Constants
                                            .getErrorMsg(-10869604),
                                    retMap);
                        }
                    }

                    @Override
                    protected void onFailure(Map<?, ?> map) {

                        // Same rule as in login: a failure map with a message shows that message
                        // under -10869602, and any other failure uses -10869601 for both texts.
                        if (map != null && map.get("message") != null) {
                            doToastAndCallback(
                                    activity,
                                    callback,
                                    3,
                                    Constants
                                            .getErrorMsg(-10869602)
                                            + ":" + map.toString(),
                                    "",
                                    -10869602,
                                    map.get("message").toString(),
                                    retMap);
                        } else {
                            doToastAndCallback(
                                    activity,
                                    callback,
                                    3,
                                    Constants
                                            .getErrorMsg(-10869601),
                                    "",
                                    -10869601,
                                    Constants
                                            .getErrorMsg(-10869601),
                                    retMap);
                        }
                    }
                }

                );
            }
        });
    }

    /**
     * @see IGHomeApi#pause(Activity)
     */
    @Override
    public void pause(final Activity activity) {
        LogDebugger.println("GHome.pause()");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // pause and resume below are passed to the client only while it exists; before
                // initialize or after destroy they just log.
                if (downjoy != null) {
                    downjoy.pause();
                }
                LogDebugger.println("GHome.pause() -> end");
            }
        });
    }

    /**
     * @see IGHomeApi#resume(Activity)
     */
    @Override
    public void resume(final Activity activity) {
        LogDebugger.println("GHome.resume()");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downjoy != null) {
                    // resume takes the activity, while pause does not.
                    downjoy.resume(activity);
                }
                LogDebugger.println("GHome.resume() -> end");
            }
        });
    }

    /**
     * @see IGHomeApi#showFloatIcon(Activity, boolean, int)
     */
    @Override
    public void showFloatIcon(final Activity activity, final boolean show,
            final int position) {
        LogDebugger.println("GHome.showFloatIcon() -> show=" + show
                + " position=" + position);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a client, both the location and the show flag are ignored, so calling
                // this before initialize has no effect.
                if (downjoy != null) {
                    // Positions 0 to 7 are passed straight to setInitLocation; any other value,
                    // such as 9 or -1, falls back to 0.
                    switch (position) {
                    case 0:
                        downjoy.setInitLocation(0);
                        break;
                    case 1:
                        downjoy.setInitLocation(1);
                        break;
                    case 2:
                        downjoy.setInitLocation(2);
                        break;
                    case 3:
                        downjoy.setInitLocation(3);
                        break;
                    case 4:
                        downjoy.setInitLocation(4);
                        break;
                    case 5:
                        downjoy.setInitLocation(5);
                        break;
                    case 6:
                        downjoy.setInitLocation(6);
                        break;
                    case 7:
                        downjoy.setInitLocation(7);
                        break;
                    default:
                        downjoy.setInitLocation(0);
                        break;
                    }
                    // show is applied after the location, for every position, including the
                    // fallback.
                    downjoy.showDownjoyIconAfterLogined(show);
                }
                LogDebugger.println("GHome.showFloatIcon() -> end");
            }
        });
    }

    /**
     * 获取用户信息地址
     */
    private static final String getLoginUrl(String token, String mid, String cipher) {

        // Builds the account query on Config.DOMAIN from the Downjoy token and member id, the
        // stored dangleAppId and the encrypted device id, with each value passed through
        // EncoderUtil.encode.
        StringBuffer url = new StringBuffer();
        url.append(Config.DOMAIN).append("/v1/account/downjoy/user?");
        url.append("token=").append(
                EncoderUtil.encode(token));
        url.append("&mid=").append(EncoderUtil.encode(mid));
        // dangleAppId is filled in initialize; a failed initialize also leaves downjoy null, so
        // login stops before reaching this method.
        url.append("&appid=").append(EncoderUtil.encode(dangleAppId));
        url.append("&cipher=").append(EncoderUtil.encode(cipher));

        return url.toString();

    }

    /**
     * 获取下单地址
     */
    private static final String getOrderUrl() {

        // Fixed path on Config.DOMAIN; the parameters go in the POST body that pay builds, not in
        // the URL.
        return Config.DOMAIN + "/v1/downjoypay/order";

    }

    /**
     * @see IGHomeApi#getChannelCode()
     */
    @Override
    public String getChannelCode() {
        // The same market code initialize gives to GamePlus, so the reported channel always
        // matches the configuration request.
        return CHANNEL_DOWNJOY_MARKET_CODE;
    }
}
