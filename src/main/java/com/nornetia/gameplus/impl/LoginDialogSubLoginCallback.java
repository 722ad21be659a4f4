/*
 * Handles the reply to a sub-account login from the login dialog. On code "0" the data is
 * decrypted and bound into mSubLoginInfo. A result other than "1" marks it as type 2 and posts
 * 1012. Timeouts, non-zero codes, bind failures and result "1" go through doToastAndCallback. Code
 * "18" also resets the secure key, and message 1 is posted after every outcome.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_subLoginCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.SubLoginInfoModel;
import com.belvatro.android.gt.sdk.push.util.DESUtil;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

class LoginDialogSubLoginCallback
  implements my_subLoginCallback
{
  final LoginDialog this$0;

  LoginDialogSubLoginCallback(LoginDialog dialog)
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
        data = "";
      }

      this.this$0.mSubLoginInfo = ((SubLoginInfoModel)JsonUtils.bindData(data, SubLoginInfoModel.class));

      if (this.this$0.mSubLoginInfo == null)
      {
        this.this$0.doToastAndCallback(-1, "请求数据错误", new HashMap());
      } else if ("1".equals(this.this$0.mSubLoginInfo.getResult()))
      {
        this.this$0.doToastAndCallback(-1, "" + this.this$0.mSubLoginInfo.getMessage(), new HashMap());
      }
      else
      {
        // Unlike the activity's sub-login callback, mLoginInfo is left untouched here.
        this.this$0.mSubLoginInfo.setType(2);
        this.this$0.sendMessage(1012);
      }
    }

    this.this$0.sendMessage(1);
  }
}
