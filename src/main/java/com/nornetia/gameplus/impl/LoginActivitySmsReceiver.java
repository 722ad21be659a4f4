/*
 * Listens for incoming SMS broadcasts for the login activity and fills in a verification code it
 * finds. Each PDU in the intent's pdus extra becomes an SmsMessage. A body containing the sender
 * keyword and the verification-code keyword yields six characters, which are passed to
 * LoginActivity.setSmsCode. Every message's originating address is logged.
 */
package com.nornetia.gameplus.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.belvatro.android.gt.sdk.push.util.StringUtils;

class LoginActivitySmsReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        if("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())){
            SmsMessage message[];
            SmsMessage msg = null;
            Object pdusObj;
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                pdusObj = bundle.get("pdus");
                message = new SmsMessage[((Object[])pdusObj).length];
                for(int i = 0; i<((Object[])pdusObj).length; i++){
                    message[i] = SmsMessage.createFromPdu((byte[])((Object[])pdusObj)[i]);
                }
                for(SmsMessage currentMessage : message){
                    String content = currentMessage.getDisplayMessageBody();
                    if(!StringUtils.isNull(content) && content.indexOf("盛大游戏")>= 0){
                        // the six-digit code follows the keyword and one separator character
                        int pos = 3;
                        int keyword = content.indexOf("验证码");
                        if(keyword >= 0){
                            // With the keyword at index 10, start is 10 + 3 + 1 = 14 and the code
                            // is characters 14 to 19. pos equals the keyword's three-character
                            // length.
                            int start = keyword+pos+1;
                            // A body too short to hold all six characters after start is skipped
                            // rather than cut short.
                            if(start+6 <= content.length()){
                                activity.setSmsCode(content.substring(start, start+6));
                            }
                        }
                    }
                    // Logging runs for every message, matched or not.
                    LogDebugger.println((new StringBuilder()).append("来信号码：").append(currentMessage.getDisplayOriginatingAddress()).toString());
                }
            }
        }
    }

    final LoginActivity activity;

    LoginActivitySmsReceiver(LoginActivity loginactivity) {
        super();
        activity = loginactivity;
    }
}
