/*
 * Logout callback handed out by the login dialog's add-sub-account flow. It keeps the dialog
 * reference, and its callback body takes no action.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.callback.LogoutCallback;

import java.util.Map;

class LoginDialogAddSubAccountLogoutCallback
  implements LogoutCallback
{
  final LoginDialog this$0;

  LoginDialogAddSubAccountLogoutCallback(LoginDialog dialog)
  {
    this.this$0 = dialog;
  }

  public void callback(int resultCode, String resultMsg, Map content)
  {
  }
}
