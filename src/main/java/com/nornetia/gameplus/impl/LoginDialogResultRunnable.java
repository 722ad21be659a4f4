/*
 * Runnable carrying one login result from the dialog. When run, it invokes mLoginCallback if set,
 * then always forwards the same code, message and data to Unity as a GLLoginCallback JSON message.
 */
package com.nornetia.gameplus.impl;

import java.util.Map;
import com.nornetia.gameplus.downjoy.Unity3dWrapper;

class LoginDialogResultRunnable
  implements Runnable
{
  final LoginDialog this$0;
  final int val$code;
  final String val$msg;
  final Map val$data;

  LoginDialogResultRunnable(LoginDialog dialog, int code, String msg, Map data)
  {
    this.this$0 = dialog;
    this.val$code = code;
    this.val$msg = msg;
    this.val$data = data;
  }

  public void run()
  {
    if (this.this$0.mLoginCallback != null)
    {
      this.this$0.mLoginCallback.callback(this.val$code, this.val$msg, this.val$data);
    }
    Unity3dWrapper.sendMessage("GLLoginCallback", Unity3dWrapper.getLoginCallbackToJson(this.val$code, this.val$msg, this.val$data));
  }
}
