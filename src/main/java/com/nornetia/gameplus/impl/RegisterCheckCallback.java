/*
 * Handles the reply to an is-registered check: the data JSON is bound to GeneralModel, result "0"
 * sends 1002 and any other result 1015. Timeouts and server errors toast through the dialog, and
 * message 1 is sent after every outcome.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_isRegisterCallback;
import com.nornetia.gameplus.model.GeneralModel;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

class RegisterCheckCallback implements my_isRegisterCallback {

    RegisterCheckCallback(LoginDialog ownerInstance) {
        loginDialog = ownerInstance;
    }

    public void callback(Map arg0) {
        if (arg0 == null || arg0.get("code") == null)
            loginDialog.doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap());
        else if ("0".equals(arg0.get("code"))) {
            // Unlike the other reply handlers here, data is bound as plain JSON without 3DES
            // decryption.
            GeneralModel generalModel = (GeneralModel) JsonUtils.bindData((String) arg0.get("data"), GeneralModel.class);
            if (generalModel == null) {
                // 请求数据错误
                loginDialog.doToastAndCallback(-1, "请求数据错误", new HashMap());
            } else if ("0".equals(generalModel.getResult())) {
                loginDialog.sendMessage(1002);
            } else {
                loginDialog.sendMessage(1015);
            }
        } else {
            // Code "18" resets the secure key before the server message is shown.
            if ("18".equals(arg0.get("code"))) {
                GamePlus.resetSecureKey();
            }
            loginDialog.doToastAndCallback(-1, "" + arg0.get("message"), new HashMap());
        }
        loginDialog.sendMessage(1);
    }

    final LoginDialog loginDialog;
}
