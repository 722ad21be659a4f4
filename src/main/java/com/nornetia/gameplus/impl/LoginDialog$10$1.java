package com.nornetia.gameplus.impl;

import android.view.View;

class LoginDialog$10$1
  implements View.OnClickListener
{
  final LoginDialog$10 this$1;

  LoginDialog$10$1(LoginDialog$10 agreementDialog)
  {
    this.this$1 = agreementDialog; }

  public void onClick(View v) {
    this.this$1.dismiss();
  }
}
