package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.callback.LogoutCallback;

import java.util.Map;

class LoginDialog$18
  implements LogoutCallback
{
  final LoginDialog this$0;

  LoginDialog$18(LoginDialog dialog)
  {
    this.this$0 = dialog;
  }

  public void callback(int resultCode, String resultMsg, Map content)
  {
  }
}
