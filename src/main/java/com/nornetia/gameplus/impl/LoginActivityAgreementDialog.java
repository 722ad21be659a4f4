/*
 * Dialog that, on creation, inflates the gl_login_agreement layout, loads the bundled
 * agreement.html asset into its WebView and wires the close button to dismiss it.
 */
package com.nornetia.gameplus.impl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import com.belvatro.android.gt.sdk.push.util.ResourceUtil;

class LoginActivityAgreementDialog extends Dialog {

    LoginActivityAgreementDialog(LoginActivity loginactivity, Context context, int flag) {
        super(context, flag);
        activity = loginactivity;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Layout and view ids are looked up by name against the activity's act context, not the
        // dialog's own context.
        setContentView(ResourceUtil.getLayoutId(activity.act, "gl_login_agreement"));
        Button button = (Button)findViewById(ResourceUtil.getId(activity.act, "gl_button_close"));
        WebView webview = (WebView)findViewById(ResourceUtil.getId(activity.act, "gl_web_agreement"));
        webview.loadUrl("file:///android_asset/agreement.html");
        button.setOnClickListener(new LoginActivityAgreementCloseListener(this));
        // Touches outside do not dismiss the dialog, leaving the close button or Back as the ways
        // out.
        setCanceledOnTouchOutside(false);
    }

    final LoginActivity activity;
}
