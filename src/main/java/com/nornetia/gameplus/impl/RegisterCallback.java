/*
 * Handles the server reply to a registration request and steers the owning LoginDialog. A missing
 * reply or code reports a network timeout. Code "0" leads to 3DES decryption of data with
 * RANDOM_KEY, binding to LoginInfoModel and choosing the next dialog message. Other codes show the
 * server message, and code "18" first resets the secure key. Each path ends by sending message 1.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_registerCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.belvatro.android.gt.sdk.push.util.DESUtil;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;
import com.nornetia.gameplus.downjoy.Unity3dWrapper;

class RegisterCallback implements my_registerCallback {

    RegisterCallback(LoginDialog ownerInstance) {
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

            // Writes the dialog's shared mLoginInfo, the same field the reset-password and
            // one-step login handlers also write.
            loginDialog.mLoginInfo = (LoginInfoModel) JsonUtils.bindData(jsonData, LoginInfoModel.class);
            if (loginDialog.mLoginInfo == null) {
                // 请求数据错误
                loginDialog.doToastAndCallback(-1, "请求数据错误", new HashMap());
            } else if ("0".equals(loginDialog.mLoginInfo.getResult())) {
                // The phone comes from the dialog's own input rather than the reply, and must be
                // set before getPhone is read below.
                loginDialog.mLoginInfo.setPhone(loginDialog.phoneNum);
                String action = JsonUtils.getValue(jsonData, "activation");
                // An activation value of "1" sends 1010 instead of finishing the login.
                if ("1".equals(action)) {
                    loginDialog.sendMessage(1010);
                } else {
                    // With update set, login completes here: the info is stored through GamePlus,
                    // then the login callback and the Unity GLLoginCallback both get code 0 with
                    // phone, userid and ticket, and 1020 follows. Otherwise 1004 hands control
                    // back to the dialog.
                    if (loginDialog.update) {
                        Map ret = new HashMap();
                        String phone = loginDialog.mLoginInfo.getPhone();
                        String ticket = loginDialog.mLoginInfo.getTicket();
                        String userid = loginDialog.mLoginInfo.getUserid();
                        ret.put("phone", phone);
                        ret.put("userid", userid);
                        ret.put("ticket", ticket);
                        GamePlus.setLoginInfo(loginDialog.act, loginDialog.mLoginInfo);
                        if (loginDialog.mLoginCallback != null) {
                            loginDialog.mLoginCallback.callback(0, "", ret);
                        }

                        Unity3dWrapper.sendMessage("GLLoginCallback",  Unity3dWrapper.getLoginCallbackToJson(0,"", ret));
                        loginDialog.sendMessage(1020);
                    } else {
                        loginDialog.sendMessage(1004);
                    }
                }
            } else {
                // Prefixing an empty string turns a null message into the text "null" instead of
                // throwing.
                loginDialog.doToastAndCallback(-1, "" + loginDialog.mLoginInfo.getMessage(), new HashMap());
            }
        } else {
            if ("18".equals(arg0.get("code"))) {
                GamePlus.resetSecureKey();
            }
            loginDialog.doToastAndCallback(-1, "" + arg0.get("message"), new HashMap());
        }
        loginDialog.sendMessage(1);
    }

    final LoginDialog loginDialog;
}
