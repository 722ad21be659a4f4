package com.belvatro.android.gt.sdk.share.service;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public interface WeiboShareService$RequestOauth2AccessTokenListener {

    /** 授权得到的 token，失败为 null */
    void onComplete(Oauth2AccessToken token);
}
