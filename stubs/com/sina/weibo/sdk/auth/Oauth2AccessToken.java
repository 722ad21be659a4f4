// Stand-in for the Weibo SDK (Weibo sign-in is not rebuilt here): the access token of a sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

    private final String token;
    private final long expiresTime;
    private final String uid;

    public Oauth2AccessToken(String token, long expiresTime, String uid) {
        this.token = token;
        this.expiresTime = expiresTime;
        this.uid = uid;
    }

    /** access_token, expires_in (seconds from now) and uid of a sign-in answer */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        long expiresIn = Long.parseLong(values.getString("expires_in", "0"));
        return new Oauth2AccessToken(values.getString("access_token"), System.currentTimeMillis() + expiresIn * 1000,
                values.getString("uid"));
    }

    public boolean isSessionValid() {
        return token != null && token.length() > 0 && expiresTime > System.currentTimeMillis();
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public String getUid() {
        return uid;
    }
}
