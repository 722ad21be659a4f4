/*
 * Reacts to the handshake result of one-step login: on code "0" it sends an SMS from the device's
 * SIM to the SMS center from GamePlus; otherwise it only logs a failure.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_handshakeCallback;
import com.nornetia.gameplus.config.Config;
import com.belvatro.android.gt.sdk.push.util.MD5Util;
import com.nornetia.gameplus.util.PhoneSendMessageUtil;

import java.util.Map;

class HandshakeCallback implements my_handshakeCallback {

    HandshakeCallback(LoginDialog ownerInstance) {
        loginDialog = ownerInstance;
    }

    public void callback(Map hashMap) {
        if (hashMap != null && hashMap.get("code") != null && "0".equals(hashMap.get("code"))) {
            // The body is "GU_", the token, an underscore, then the first 16 characters of the
            // lowercased MD5 string of RANDOM_KEY.
            String smsContent = "GU_" + Config.TOKEN + "_" + MD5Util.md5(Config.RANDOM_KEY).toLowerCase().subSequence(0, 16);
            PhoneSendMessageUtil.sendSimMessage(loginDialog.getContext(), GamePlus.getSmsCenter(), smsContent);
        } else {
            System.out.println("一键登录，握手失败！");
        }
    }

    final LoginDialog loginDialog;
}
