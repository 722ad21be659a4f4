/*
 * Handles a reply that ends in one of two states on LoginActivity. After the shared null, code and
 * data checks, result "0" sets updateRegister true and sends 1002, while any other result toasts
 * its message, sets updateRegister false and sends 1013. Message 1 is sent after whichever branch
 * ran.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_isRegisterCallback;
import com.nornetia.gameplus.model.GeneralModel;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

class LoginActivityPhoneIsRegisterCallback
        implements my_isRegisterCallback {

    LoginActivityPhoneIsRegisterCallback(LoginActivity loginactivity) {
        activity = loginactivity;
    }

    @Override
    public void callback(Map data) {
        if(data == null || data.get("code") == null) activity.doToastAndCallback(-1,"网络超时，请稍候再试。", new HashMap<String, String>());
        else{
            if(!"0".equals(data.get("code"))){
                // "18" is ErrorCode.HANDSHAKE_FAILED; the secure key is reset before the message
                // is shown.
                if("18".equals(data.get("code"))) GamePlus.resetSecureKey();
                activity.doToastAndCallback(-1,""+data.get("message"), new HashMap<String, String>());
            }else{
                GeneralModel existuser = (GeneralModel)JsonUtils.bindData((String)data.get("data"), GeneralModel.class);
                if(existuser == null) activity.doToastAndCallback(-1,"请求数据错误", new HashMap<String, String>());
                else{
                    if("0".equals(existuser.getResult())){
                        // mLoginType becomes 1 on both result paths; only updateRegister and the
                        // message code, 1002 or 1013, tell them apart.
                        activity.mLoginType = 1;
                        activity.updateRegister = true;
                        activity.sendMessage(1002);
                    }else {
                        // Unlike the error branches above, this toast is followed by a state
                        // change and a message to the activity.
                        activity.doToastAndCallback(-1,""+existuser.getMessage(), new HashMap<String, String>());
                        activity.mLoginType = 1;
                        activity.updateRegister = false;
                        activity.sendMessage(1013);
                    }
                }
            }
        }
        activity.sendMessage(1);
    }

    final LoginActivity activity;
}
