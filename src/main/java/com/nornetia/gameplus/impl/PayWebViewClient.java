package com.nornetia.gameplus.impl;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

class PayWebViewClient extends WebViewClient{
	final PayActivity activity;

	PayWebViewClient(PayActivity activity) {
		this.activity = activity;		
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		activity.mWebView.loadData("<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head><body style='text-align:center;line-height:300px;'>网络连接超时，请检查网络或稍候再试！</body></html>",
			"text/html; charset=UTF-8", "UTF-8");
	}

	@Override
	public void onReceivedSslError(WebView view,
			SslErrorHandler handler, SslError error) {
		// Invalid certificates are rejected
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		String protocol = uri.getScheme();
		if(url.startsWith("http:") || url.startsWith("https:")) {
			view.loadUrl(url);
			return true;
		}
		else {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				String[] mURL = url.split("\\?body=");
				if(protocol.equalsIgnoreCase("sms")
					&& mURL.length > 1) {
					String num = mURL[0];
					String body = mURL[1];
	
					String decodeBody = URLDecoder.decode(body);
					intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(num));
					intent.putExtra("sms_body", decodeBody);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				WebView mwebView = view;
				mwebView.getContext().startActivity(intent);
			} catch (Exception e) {
			}
			return true;
		}
	}

}
