/*
 * Persists one authorization as token text, expiry time and uid in the "weibo_token" preferences.
 * readAccessToken always returns an object. When nothing is stored it has a null token and expiry
 * 0, so callers test isSessionValid, as WeiboShareActivity does.
 */
package com.belvatro.android.gt.sdk.share.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存的微博授权
 */
public class WeiboAccessTokenUtil {

    private static final String PREFS = "weibo_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // The token must be non-null. commit writes synchronously.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token.getToken())
                .putLong("expires", token.getExpiresTime()).putString("uid", token.getUid()).commit();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new Oauth2AccessToken(prefs.getString("token", null), prefs.getLong("expires", 0),
                prefs.getString("uid", null));
    }

    public static void clear(Context context) {
        // Removes all three values, so the next read yields an invalid session.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
