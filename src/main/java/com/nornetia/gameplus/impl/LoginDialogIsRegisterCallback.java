/*
 * Handles the reply to a registration check from the login dialog. Either parsed result sets
 * mLoginType to 1. A result of "0" sets updateRegister true and posts 1002; any other result sets
 * it false and posts 1013. Network and server failures go through doToastAndCallback, and message
 * 1 follows every outcome.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_isRegisterCallback;
import com.nornetia.gameplus.model.GeneralModel;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

class LoginDialogIsRegisterCallback
  implements my_isRegisterCallback
{
  final LoginDialog this$0;

  LoginDialogIsRegisterCallback(LoginDialog dialog)
  {
    this.this$0 = dialog;
  }

  public void callback(Map content)
  {
    GeneralModel generalModel;
    if ((content == null) || (content.get("code") == null))
    {
      this.this$0.doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap());
    }
    else if (!"0".equals(content.get("code")))
    {
      if ("18".equals(content.get("code")))
      {
        GamePlus.resetSecureKey();
      }
      this.this$0.doToastAndCallback(-1, "" + content.get("message"), new HashMap());
    }
    else
    {
    	 // The data field is bound as JSON without decryption.
    	 generalModel = (GeneralModel)JsonUtils.bindData((String)content.get("data"), GeneralModel.class);

      if (generalModel == null)
        this.this$0.doToastAndCallback(-1, "请求数据错误", new HashMap());
      else {
        // Here result "0" selects the branch, whereas the login callbacks treat "1" as the failure
        // value.
        if ("0".equals(generalModel.getResult()))
        {
          this.this$0.mLoginType = 1;
          this.this$0.updateRegister = true;
          this.this$0.sendMessage(1002);
        }
        else
        {
          this.this$0.mLoginType = 1;
          this.this$0.updateRegister = false;
          this.this$0.sendMessage(1013);
        }

      }

    }

    this.this$0.sendMessage(1);
  }
}
