package com.nornetia.gameplus.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belvatro.android.gt.sdk.push.util.ToastUtil;

class PayWebChromeClient extends WebChromeClient {
	final PayActivity activity;
	
	PayWebChromeClient(PayActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onCloseWindow(WebView window) {
		activity.finish();
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		if(message != null){
			ToastUtil.showMessage(activity, message);
		}
		result.cancel();
		return true;
	}

	@Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("请确认").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0,int arg1) {
				result.confirm();
			}
        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.cancel();
			}
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				result.cancel();
			}
        });
        builder.show();
		return true;
	}


}
