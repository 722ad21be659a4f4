package com.nornetia.gameplus.impl;

import android.view.View;

class LoginDialog$22
  implements View.OnFocusChangeListener
{
  final LoginDialog this$0;

  LoginDialog$22(LoginDialog dialog)
  {
    this.this$0 = dialog;
  }

  public void onFocusChange(View v, boolean hasFocus)
  {
    if (!hasFocus)
      this.this$0.hideCountryCodes();
  }
}
