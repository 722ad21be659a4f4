/*
 * Handles a ticket fetch for the login dialog. A null content or any non-zero resultCode reports a
 * ticket failure through doToastAndCallback. On success the ticket entry is stored on mLoginInfo,
 * which must already be set, and message 1012 is posted.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.callback.GetTicketCallback;

import java.util.HashMap;
import java.util.Map;

class LoginDialogGetTicketCallback
  implements GetTicketCallback
{
  final LoginDialog this$0;

  LoginDialogGetTicketCallback(LoginDialog dialog)
  {
    this.this$0 = dialog;
  }

  public void callback(int resultCode, String resultMsg, Map content)
  {
    if (content == null)
    {
      this.this$0.doToastAndCallback(-1, "获取票据失败。", new HashMap());
    }
    else if (resultCode == 0)
    {
      this.this$0.mLoginInfo.setTicket((String)content.get("ticket"));
      this.this$0.sendMessage(1012);
    }
    else
    {
      this.this$0.doToastAndCallback(-1, "获取票据失败。", new HashMap());
    }
  }
}
