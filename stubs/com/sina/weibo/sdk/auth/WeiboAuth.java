// Stand-in for the Weibo SDK (Weibo sign-in is not rebuilt here): anthorize() signs the user in at the
// Weibo API named by the setting gameplus.server (the stand-in server) and hands back its token.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class WeiboAuth {

    public static class AuthInfo {
        private final String appKey;
        private final String redirectUrl;

        AuthInfo(String appKey, String redirectUrl) {
            this.appKey = appKey;
            this.redirectUrl = redirectUrl;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }

    private final AuthInfo authInfo;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        authInfo = new AuthInfo(appKey, redirectUrl);
    }

    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    /**
     * Unlike the Weibo SDK, which shows its sign-in page and lets the user approve or cancel, this
     * stub gets a token over HTTP with only the app key, shows nothing, and never calls onCancel.
     */
    public void anthorize(final WeiboAuthListener listener) {
        new Thread(new Runnable() {
            public void run() {
                final Bundle values = new Bundle();
                WeiboException error = null;
                try {
                    String server = System.getProperty("gameplus.server", "http://127.0.0.1:18931");
                    InputStream in = new URL(server + "/weibo/oauth2/access_token?client_id="
                            + URLEncoder.encode(authInfo.getAppKey(), "UTF-8")).openStream();
                    JSONObject json = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
                    in.close();
                    values.putString("access_token", json.getString("access_token"));
                    values.putString("expires_in", json.getString("expires_in"));
                    values.putString("uid", json.getString("uid"));
                } catch (Exception e) {
                    error = new WeiboException(e.toString());
                }
                final WeiboException failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (failure == null) {
                            listener.onComplete(values);
                        } else {
                            listener.onWeiboException(failure);
                        }
                    }
                });
            }
        }).start();
    }
}
