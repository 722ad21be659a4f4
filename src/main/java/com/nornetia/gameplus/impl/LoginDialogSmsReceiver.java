/*
 * Receives SMS broadcasts for the login dialog and fills in a verification code. Each PDU in the
 * pdus extra becomes an SmsMessage. A non-empty body containing either sender keyword and the
 * verification-code keyword is handed to Util.getValidationNum, and the result goes to setSmsCode.
 * The originating address of every message is logged whether or not it matched.
 */
package com.nornetia.gameplus.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.belvatro.android.gt.sdk.push.util.StringUtils;
import com.nornetia.gameplus.util.Util;

class LoginDialogSmsReceiver extends BroadcastReceiver
{
  final LoginDialog this$0;

  LoginDialogSmsReceiver(LoginDialog dialog)
  {
    this.this$0 = dialog;
  }

  public void onReceive(Context context, Intent intent)
  {
    if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction()))
    {
      Bundle bundle = intent.getExtras();
      if (bundle != null)
      {
        // The pdus extra is cast to an array whose elements are raw PDU byte arrays.
        Object[] smss = (Object[])bundle.get("pdus");
        SmsMessage[] messages = new SmsMessage[smss.length];
        for (int i = 0; i < smss.length; i++)
        {
          messages[i] = SmsMessage.createFromPdu((byte[])smss[i]);
        }

        int count = messages.length; for (int k = 0; k < count; k++) { SmsMessage message = messages[k];
          String msg = message.getDisplayMessageBody();
          // Messages from the game platform carry the verification code to fill in
          if (!StringUtils.isNull(msg))
            if ((msg.indexOf("盛大游戏") >= 0) || (msg.indexOf("盛大网络") >= 0))
            {
              if (msg.indexOf("验证码") >= 0)
                this.this$0.setSmsCode(Util.getValidationNum(msg));
            }

          String fromPhoneNumber = "来信号码：" + message.getDisplayOriginatingAddress();
          LogDebugger.println(fromPhoneNumber);
        }
      }
    }
  }
}
