/*
 * Handles the reply to a phone-number login and holds the number the user typed. On code "0" the
 * decrypted data is bound into mLoginInfo. A result other than "1" stamps the phone number onto
 * it, then posts 1010 when activation is "1" and 1004 otherwise. Timeouts, bind failures and
 * result "1" go through doToastAndCallback, and message 1 is posted last.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_loginCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.belvatro.android.gt.sdk.push.util.DESUtil;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

class LoginDialogPhoneLoginCallback
  implements my_loginCallback
{
  final LoginDialog this$0;
  final String val$phoneNum;

  LoginDialogPhoneLoginCallback(LoginDialog dialog, String phoneNum)
  {
    this.this$0 = dialog;
    this.val$phoneNum = phoneNum;
  }

  public void callback(Map content)
  {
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
      // A non-zero code posts 1016 without showing the server message or invoking the login
      // callback.
      this.this$0.sendMessage(1016);
    }
    else
    {
    	String data = (String)content.get("data");
      Object decrypted;
      try
      {
        decrypted = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        decrypted = "";
      }

      this.this$0.mLoginInfo = ((LoginInfoModel)JsonUtils.bindData((String)decrypted, LoginInfoModel.class));

      if (this.this$0.mLoginInfo == null)
      {
        this.this$0.doToastAndCallback(-1, "请求数据错误", new HashMap());
      } else if ("1".equals(this.this$0.mLoginInfo.getResult()))
      {
        this.this$0.doToastAndCallback(-1, "" + this.this$0.mLoginInfo.getMessage(), new HashMap());
      }
      else
      {
        // The number comes from the request, not the reply, so it is set only after the reply
        // passes both checks.
        this.this$0.mLoginInfo.setPhone(this.val$phoneNum);
        if ("1".equals(JsonUtils.getValue((String)decrypted, "activation")))
        {
          this.this$0.sendMessage(1010);
        }
        else {
          this.this$0.sendMessage(1004);
        }
      }
    }
    this.this$0.sendMessage(1);
  }
}
