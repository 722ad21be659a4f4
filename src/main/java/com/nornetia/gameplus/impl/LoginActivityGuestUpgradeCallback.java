/*
 * Handles a guest upgrade result: code 0 sends message 1019, while any other code toasts the map's
 * message entry through doToastAndCallback with that same code. Message 1 is then sent and
 * mLoginType is reset to 0.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.callback.my_guestUpgradeCallback;

import java.util.HashMap;
import java.util.Map;

class LoginActivityGuestUpgradeCallback
        implements my_guestUpgradeCallback {

    LoginActivityGuestUpgradeCallback(LoginActivity loginactivity) {
        activity = loginactivity;
    }

    @Override
    public void callback(int code, String data, Map resultmap) {
        if(code==0){
            activity.sendMessage(1019);
        }else{
            // The failure path reads the message from resultmap; the string parameter is not the
            // one shown.
            activity.doToastAndCallback(code,""+(String)resultmap.get("message"), new HashMap<String, String>());
        }
        activity.sendMessage(1);
        activity.mLoginType = 0;
    }
    final LoginActivity activity;
}
