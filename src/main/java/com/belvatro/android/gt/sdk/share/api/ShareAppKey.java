/*
 * An immutable holder for sharing keys: an app ID, the webchat key and a WeicoAppKey pair of key
 * and redirect URL. Share.init fills webchatAppKey from its weixinAppKey argument and builds
 * WeicoAppKey from weiboAppKey and weiboRedirectUrl. It always leaves the app ID null.
 */
package com.belvatro.android.gt.sdk.share.api;

/**
 * 分享用的各平台 key
 */
public class ShareAppKey {

    public static class WeicoAppKey {
        private final String weicoAppKey;
        private final String weicoRedirectUrl;

        public WeicoAppKey(String weicoAppKey, String weicoRedirectUrl) {
            this.weicoAppKey = weicoAppKey;
            this.weicoRedirectUrl = weicoRedirectUrl;
        }

        public String getWeicoAppKey() {
            return weicoAppKey;
        }

        public String getWeicoRedirectUrl() {
            return weicoRedirectUrl;
        }
    }

    private final String appId;
    private final String webchatAppKey;
    private final WeicoAppKey weicoAppKey;

    public ShareAppKey(String appId, String webchatAppKey, WeicoAppKey weicoAppKey) {
        this.appId = appId;
        this.webchatAppKey = webchatAppKey;
        this.weicoAppKey = weicoAppKey;
    }

    /**
     * Returns the appId field, which stays null when built through Share.init.
     */
    public String getSndaAppId() {
        return appId;
    }

    public String getWebchatAppKey() {
        return webchatAppKey;
    }

    public WeicoAppKey getWeicoAppKey() {
        return weicoAppKey;
    }
}
