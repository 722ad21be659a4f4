/*
 * Handles the reply to an activation-code submission from the login dialog. Every failure is
 * reported only as a toast on the dialog's activity, not through the login callback. When the code
 * is "0" and the parsed result is not "1", it posts message 1004. Message 1 is posted in all
 * cases.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_activateCodeCallback;
import com.nornetia.gameplus.model.GeneralModel;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;
import com.belvatro.android.gt.sdk.push.util.ToastUtil;

import java.util.Map;

class LoginDialogActivateCodeCallback
  implements my_activateCodeCallback
{
  final LoginDialog this$0;

  LoginDialogActivateCodeCallback(LoginDialog dialog)
  {
    this.this$0 = dialog;
  }

  public void callback(int resultCode, Map content)
  {
    if ((content == null) || (content.get("code") == null))
    {
      ToastUtil.showMessage(this.this$0.act, "网络超时，请稍候再试。");
    }
    else if (!"0".equals(content.get("code")))
    {
      if ("18".equals(content.get("code")))
      {
        GamePlus.resetSecureKey();
      }

      ToastUtil.showMessage(this.this$0.act, content.get("message").toString());
    }
    else
    {
      // Unlike the login callbacks, the data field is bound as JSON directly, with no decryption
      // step.
      GeneralModel generalModel = (GeneralModel)JsonUtils.bindData((String)content.get("data"), GeneralModel.class);

      if (generalModel == null)
      {
        ToastUtil.showMessage(this.this$0.act, "请求数据错误");
      } else if ("1".equals(generalModel.getResult()))
      {
        ToastUtil.showMessage(this.this$0.act, generalModel.getMessage());
      }
      else {
        this.this$0.sendMessage(1004);
      }

    }

    this.this$0.sendMessage(1);
  }
}
