/*
 * Static sharing facade. init stores the keys, link settings and result listener in static fields.
 * Each show call builds a fresh SdgShareApi bound to the given activity. getApiInstance wraps
 * handleAppIntent so share results reach both init's listener and the caller's own listener.
 */
package com.belvatro.android.gt.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belvatro.android.gt.sdk.share.api.ISdgShareApi;
import com.belvatro.android.gt.sdk.share.api.SdgShareApi;
import com.belvatro.android.gt.sdk.share.api.ShareAppKey;

/**
 * 分享入口：init 设定各平台 key 与结果监听，show* 打开分享框
 */
public class Share {

    /**
     * All keys are null until init runs.
     */
    private static ShareAppKey appKey = new ShareAppKey(null, null, null);
    private static String scheme;
    private static String host;
    private static String downloadUrl;
    private static ISdgShareApi.HandShareListener listener;

    public static void init(String weixinAppKey, String scheme, String host, String downloadUrl, String weiboAppKey,
            String weiboRedirectUrl, ISdgShareApi.HandShareListener listener) {
        // The app ID slot is always null here. The weixin key and the weibo key with redirect URL
        // fill the other two.
        Share.appKey = new ShareAppKey(null, weixinAppKey, new ShareAppKey.WeicoAppKey(weiboAppKey, weiboRedirectUrl));
        Share.scheme = scheme;
        Share.host = host;
        Share.downloadUrl = downloadUrl;
        Share.listener = listener;
    }

    /** 分享结果交给 init 的监听 */
    public static void onShareCallback(int code, String msg) {
        if (listener != null) {
            listener.onShareCallback(code, msg);
        }
    }

    /** 绑定到这个 Activity 的分享接口；微信的结果也交给 init 的监听 */
    public static ISdgShareApi getApiInstance(Context context) {
        return new SdgShareApi(context, appKey, scheme, host, downloadUrl) {
            @Override
            public void handleAppIntent(Intent intent, final HandleAppListener appListener) {
                // Share results go to the global listener first and then to the per-call one. App
                // callbacks go only to the per-call listener.
                super.handleAppIntent(intent, new HandleAppListener() {
                    public void onShareCallback(int code, String msg) {
                        Share.onShareCallback(code, msg);
                        if (appListener != null) {
                            appListener.onShareCallback(code, msg);
                        }
                    }

                    public void onAppCallback(String extra) {
                        if (appListener != null) {
                            appListener.onAppCallback(extra);
                        }
                    }
                });
            }
        };
    }

    public static void showShareTextWindow(Activity activity, String shareText) {
        // A text-only share passes an empty image path rather than null.
        getApiInstance(activity).showShareWindow(shareText, "");
    }

    public static void showShareImageWindow(Activity activity, String shareText, String imagePath) {
        getApiInstance(activity).showShareWindow(shareText, imagePath);
    }

    public static void showShareScreenshotWindow(Activity activity, String shareText) {
        getApiInstance(activity).showShareWindowByScreenShot(activity, shareText);
    }
}
