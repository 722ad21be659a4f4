// Stand-in for the Weibo SDK (Weibo sign-in is not rebuilt here).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
