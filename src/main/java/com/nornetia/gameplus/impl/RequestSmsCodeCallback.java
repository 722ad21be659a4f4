/*
 * Handles the reply to a request for an SMS verification code. The decrypted data is bound to
 * GeneralModel. Result "1" toasts the model's message, resets getCodeTime and sends 1003, and any
 * other result sends 1017. Unlike the other reply handlers, it sends no message 1 at the end.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_requestSmsCodeCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.GeneralModel;
import com.belvatro.android.gt.sdk.push.util.DESUtil;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

class RequestSmsCodeCallback implements my_requestSmsCodeCallback {

    RequestSmsCodeCallback(LoginDialog ownerInstance) {
        loginDialog = ownerInstance;
    }

    public void callback(Map arg0) {
        if (arg0 == null || arg0.get("code") == null) {
            // 网络超时
            loginDialog.doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap());
        } else if ("0".equals(arg0.get("code"))) {
            //解密
            String jsonStr = (String) arg0.get("data");
            // Stays empty when decryption throws, so the bind below then works on an empty string.
            String jsonData = "";
            try {
                jsonData = DESUtil.des3decrypt(jsonStr, Config.RANDOM_KEY);
            } catch (Exception e) {
                e.printStackTrace();
            }

            GeneralModel generalModel = (GeneralModel) JsonUtils.bindData(jsonData, GeneralModel.class);
            if (generalModel == null) {
                // A null model only toasts: getCodeTime is left unchanged and no 1003 is sent.
                loginDialog.doToastAndCallback(-1, "请求数据错误", new HashMap());
            } else if ("1".equals(generalModel.getResult())) {
                loginDialog.doToastAndCallback(-1, "" + generalModel.getMessage(), new HashMap());
                // getCodeTime goes back to 0 together with 1003 here and on the server-error path
                // below, so the two always come as a pair.
                loginDialog.getCodeTime = 0;
                loginDialog.sendMessage(1003);
            } else {
                loginDialog.sendMessage(1017);
            }
        } else {
            if ("18".equals(arg0.get("code"))) {
                GamePlus.resetSecureKey();
            }
            loginDialog.doToastAndCallback(-1, "" + arg0.get("message"), new HashMap());
            loginDialog.getCodeTime = 0;
            loginDialog.sendMessage(1003);
        }
    }

    final LoginDialog loginDialog;
}
