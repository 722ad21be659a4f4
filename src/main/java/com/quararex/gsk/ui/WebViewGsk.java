/*
 * WebView whose doBackKeyClick consumes the back key while history exists and returns false
 * otherwise, leaving the key to the caller.
 */
package com.quararex.gsk.ui;

import android.content.Context;
import android.webkit.WebView;

public class WebViewGsk extends WebView {

    public WebViewGsk(Context context) {
        super(context);
    }

    /** 返回键：能后退时后退并返回 true */
    public boolean doBackKeyClick() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
