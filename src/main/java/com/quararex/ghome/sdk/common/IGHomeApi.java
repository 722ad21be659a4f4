/*
 * Channel contract the game calls for init, login, logout, payment and lifecycle hooks.
 * initialize, login, logout and pay report back through the nested Callback; the other methods
 * take no callback, and getChannelCode returns a string.
 */
package com.quararex.ghome.sdk.common;

import android.app.Activity;

import java.util.Map;

/**
 * 渠道接口：游戏通过它初始化、登录、支付、注销
 */
public interface IGHomeApi {

    interface Callback {
        /** code 为 0 时成功 */
        void onCallback(int code, String msg, Map<String, String> data);
    }

    void initialize(Activity activity, String gameId, Callback callback);

    void destroy(Activity activity);

    void login(Activity activity, Callback callback);

    void logout(Activity activity, Callback callback);

    void pay(Activity activity, String orderId, String areaId, String productId, String extend, Callback callback);

    void pause(Activity activity);

    void resume(Activity activity);

    void showFloatIcon(Activity activity, boolean show, int position);

    String getChannelCode();
}
