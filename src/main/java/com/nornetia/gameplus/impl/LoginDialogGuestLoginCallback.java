/*
 * Handles the reply to a guest login from the login dialog. On code "0" the data is decrypted and
 * bound into mLoginInfo. A result other than "1" then needs a guestId in the decrypted JSON. That
 * id is saved to shared preferences under guestid, copied onto mLoginInfo and followed by message
 * 1004. Every failure goes through doToastAndCallback, and message 1 is posted last.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_guestLoginCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.belvatro.android.gt.sdk.push.util.DESUtil;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;
import com.nornetia.gameplus.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

class LoginDialogGuestLoginCallback
  implements my_guestLoginCallback
{
  final LoginDialog this$0;

  LoginDialogGuestLoginCallback(LoginDialog dialog)
  {
    this.this$0 = dialog;
  }

  public void callback(Map content)
  {
    String data;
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
    	 data = (String)content.get("data");
      try
      {
        data = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        // A decryption error falls back to an empty string, so binding and the later guestId
        // lookup run on that instead of the ciphertext.
        data = "";
      }

      this.this$0.mLoginInfo = ((LoginInfoModel)JsonUtils.bindData(data, LoginInfoModel.class));

      if (this.this$0.mLoginInfo == null)
      {
        this.this$0.doToastAndCallback(-1, "请求数据错误", new HashMap());
      } else if ("1".equals(this.this$0.mLoginInfo.getResult()))
      {
        this.this$0.doToastAndCallback(-1, "" + this.this$0.mLoginInfo.getMessage(), new HashMap());
      }
      else
      {
        String uid = JsonUtils.getValue(data, "guestId");
        if (uid == null)
        {
          // A reply that passes the result check but lacks guestId is still a failure, and nothing
          // is persisted.
          this.this$0.doToastAndCallback(-1, "登录返回信息错误。", new HashMap());
        } else {
          SharedPreferencesUtil.setSharedPreferences(this.this$0.act, "guestid", uid);
          this.this$0.mLoginInfo.setGuestid(uid);
          this.this$0.sendMessage(1004);
        }
      }
    }

    this.this$0.sendMessage(1);
  }
}
