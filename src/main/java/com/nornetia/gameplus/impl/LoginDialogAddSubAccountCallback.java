/*
 * Handles the result of adding a sub-account from the login dialog. A negative resultCode is shown
 * as a toast; otherwise the subAccounts entry of content is posted with message 1011. Message 1
 * follows either way.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.callback.my_addSubAccountCallback;
import com.belvatro.android.gt.sdk.push.util.ToastUtil;

import java.util.Map;

class LoginDialogAddSubAccountCallback
  implements my_addSubAccountCallback
{
  final LoginDialog this$0;

  LoginDialogAddSubAccountCallback(LoginDialog dialog)
  {
    this.this$0 = dialog;
  }

  public void callback(int resultCode, String resultMsg, Map content)
  {
    if (resultCode < 0)
    {
      ToastUtil.showMessage(this.this$0.act, resultMsg);
    } else {
      this.this$0.sendMessage(1011, content.get("subAccounts"));
    }
    this.this$0.sendMessage(1);
  }
}
