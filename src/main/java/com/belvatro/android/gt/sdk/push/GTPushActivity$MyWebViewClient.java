package com.belvatro.android.gt.sdk.push;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

class GTPushActivity$MyWebViewClient extends WebViewClient {

    final com.belvatro.android.gt.sdk.push.GTPushActivity activity;

    GTPushActivity$MyWebViewClient(com.belvatro.android.gt.sdk.push.GTPushActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        Uri uri = Uri.parse(url);
        String tempStr = uri.getScheme();
        if(url.startsWith("http:") || url.startsWith("https:"))
            view.loadUrl(url);
        else
        {
            try
            {
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                String str[] = url.split("\\?body=");
                if(tempStr.equalsIgnoreCase("sms") && str.length > 1)
                {
                    intent = new Intent("android.intent.action.SENDTO", Uri.parse(str[0]));
                    intent.putExtra("sms_body", URLDecoder.decode(str[1]));
                    intent.addFlags(0x10000000);
                }
                view.getContext().startActivity(intent);
            }
            catch(Exception e) { }
        }
        return true;
    }


    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        activity.sendMessage(1);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        activity.sendMessage(0);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        activity.mWebView.loadData("<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head><body style='text-align:center;line-height:200px;'>\u7F51\u7EDC\u8FDE\u63A5\u8D85\u65F6\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC\u6216\u7A0D\u5019\u518D\u8BD5\uFF01</body></html>", "text/html; charset=UTF-8", "UTF-8");
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        handler.cancel();
    }
}
