/*
 * Base for channel implementations. Every overload ends in the five-argument doCallback, which
 * hands code, msg and data to the game's Callback on the activity's UI thread. The longer
 * overloads first log what, devMsg and devExtra, and the toast overloads show msg through
 * ToastUtil before the callback is queued.
 */
package com.quararex.ghome.sdk.common;

import android.app.Activity;

import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.belvatro.android.gt.sdk.push.util.ToastUtil;

import java.util.Map;

/**
 * 回调与提示，任意线程均可调用，在 UI 线程回调游戏
 */
public abstract class GHomeApiBase implements IGHomeApi {

    protected void doCallback(Activity activity, final Callback callback, final int code, final String msg,
            final Map<String, String> data) {
        // runOnUiThread runs the callback at once on the UI thread and otherwise queues it; the
        // final parameters are captured for that run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null callback simply drops the result.
                if (callback != null) {
                    callback.onCallback(code, msg, data);
                }
            }
        });
    }

    /**
     * @param what 1 初始化，2 登录，3 支付，4 注销
     */
    protected void doCallback(Activity activity, Callback callback, int what, String devMsg, String devExtra,
            int code, String msg, Map<String, String> data) {
        LogDebugger.println("what=" + what + " " + devMsg + " " + devExtra);
        doCallback(activity, callback, code, msg, data);
    }

    protected void doToastAndCallback(Activity activity, Callback callback, int code, String msg,
            Map<String, String> data) {
        ToastUtil.showMessage(activity, msg);
        doCallback(activity, callback, code, msg, data);
    }

    protected void doToastAndCallback(Activity activity, Callback callback, int what, String devMsg,
            String devExtra, int code, String msg, Map<String, String> data) {
        ToastUtil.showMessage(activity, msg);
        doCallback(activity, callback, what, devMsg, devExtra, code, msg, data);
    }
}
