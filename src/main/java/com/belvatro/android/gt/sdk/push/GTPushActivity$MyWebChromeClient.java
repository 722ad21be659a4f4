package com.belvatro.android.gt.sdk.push;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belvatro.android.gt.sdk.push.util.ToastUtil;

class GTPushActivity$MyWebChromeClient extends WebChromeClient {

    final com.belvatro.android.gt.sdk.push.GTPushActivity activity;

    GTPushActivity$MyWebChromeClient(com.belvatro.android.gt.sdk.push.GTPushActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
            final JsResult result) {
        if (message != null) {
            ToastUtil.showMessage(activity, message);
        }
        result.cancel();
        return true;

    }

    @Override
    public void onCloseWindow(WebView webview)
    {
        activity.finish();
    }

    @Override
    public boolean onJsConfirm(WebView view, String s, String s1, final JsResult result)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
        dialog.setTitle("\u8BF7\u786E\u8BA4").setMessage(s1).setPositiveButton("\u786E\u5B9A", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                result.confirm();
            }


        }).setNeutralButton("\u53D6\u6D88", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                result.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                result.cancel();
            }
        });
        dialog.show();
        return true;
    }
}
