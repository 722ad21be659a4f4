/*
 * Handles a sub-account query for the login dialog. ResultCode 0 posts the subAccounts entry with
 * message 1011 and returns. Any other code goes to doToastAndCallback with the content's message.
 * No message 1 is posted on either path.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.callback.my_querySubAccountCallback;

import java.util.HashMap;
import java.util.Map;

class LoginDialogQuerySubAccountCallback
  implements my_querySubAccountCallback
{
  final LoginDialog this$0;

  LoginDialogQuerySubAccountCallback(LoginDialog dialog)
  {
    this.this$0 = dialog;
  }

  public void callback(int resultCode, String resultMsg, Map content)
  {
    if (resultCode == 0)
    {
      this.this$0.sendMessage(1011, content.get("subAccounts"));
      return;
    }
    String msg = "";LoginDialog loginDialog = this.this$0;
    msg = msg + (String)content.get("message");
    Map extra = new HashMap();
    loginDialog.doToastAndCallback(resultCode, msg, extra);
  }
}
