/*
 * Dialog that shows the user agreement in a WebView, loaded from a bundled asset page, with a
 * close button as its control. Layout and view ids are looked up by name against the owning login
 * dialog's activity, so those resources must exist there.
 */
package com.nornetia.gameplus.impl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import com.belvatro.android.gt.sdk.push.util.ResourceUtil;

class LoginDialogAgreementDialog extends Dialog
{
  final LoginDialog this$0;

  LoginDialogAgreementDialog(LoginDialog dialog, Context context, int theme)
  {
    super(context, theme);
    this.this$0 = dialog;
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(ResourceUtil.getLayoutId(this.this$0.act, "gl_login_agreement"));

    Button closeButton = (Button)findViewById(ResourceUtil.getId(this.this$0.act, "gl_button_close"));

    ((WebView)findViewById(ResourceUtil.getId(this.this$0.act, "gl_web_agreement"))).loadUrl("file:///android_asset/agreement.html");

    closeButton.setOnClickListener(new LoginDialogAgreementCloseListener(this));

    // Touches outside the window do not dismiss it.
    setCanceledOnTouchOutside(false);
  }
}
