/*
 * Handles the result of upgrading a guest account from the login dialog. Success sets mLoginType
 * to 0 and posts 1020. Any other resultCode is passed to doToastAndCallback together with the
 * content's message. Message 1 is posted in both cases.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.callback.my_guestUpgradeCallback;

import java.util.HashMap;
import java.util.Map;

class LoginDialogGuestUpgradeCallback
  implements my_guestUpgradeCallback
{
  final LoginDialog this$0;

  LoginDialogGuestUpgradeCallback(LoginDialog dialog)
  {
    this.this$0 = dialog;
  }

  public void callback(int resultCode, String resultMsg, Map content)
  {
    if (resultCode == 0)
    {
      this.this$0.mLoginType = 0;
      this.this$0.sendMessage(1020);
    }
    else {
      String msg = "";LoginDialog loginDialog = this.this$0;
      msg = msg + (String)content.get("message");
      Map extra = new HashMap();
      loginDialog.doToastAndCallback(resultCode, msg, extra);
    }
    this.this$0.sendMessage(1);
  }
}
