/*
 * Reports login cancellation with code -100 and a window-closed message. It goes first to the
 * dialog's mLoginCallback if set, then always to Unity as GLLoginCallback JSON.
 */
package com.nornetia.gameplus.impl;

import java.util.HashMap;
import com.nornetia.gameplus.downjoy.Unity3dWrapper;

class LoginDialogBackKeyRunnable
  implements Runnable
{
  final LoginDialog this$0;

  LoginDialogBackKeyRunnable(LoginDialog dialog)
  {
    this.this$0 = dialog;
  }

  public void run()
  {
    if (this.this$0.mLoginCallback != null)
    {
      this.this$0.mLoginCallback.callback(-100, "登录窗口关闭。", new HashMap());
    }
    Unity3dWrapper.sendMessage("GLLoginCallback", Unity3dWrapper.getLoginCallbackToJson(-100, "登录窗口关闭。", new HashMap()));
  }
}
