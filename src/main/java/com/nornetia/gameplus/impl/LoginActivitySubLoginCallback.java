/*
 * Handles the server reply to a sub-account login started from the login activity. Transport
 * failures and non-zero codes produce a failure toast and callback. On code "0" the decrypted data
 * is bound into mSubLoginInfo. A result other than "1" then marks it as type 2, binds the same
 * JSON into mLoginInfo and posts message 1012. Message 1 is posted after every outcome.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_subLoginCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.model.SubLoginInfoModel;
import com.belvatro.android.gt.sdk.push.util.DESUtil;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

class LoginActivitySubLoginCallback
    implements my_subLoginCallback {

    LoginActivitySubLoginCallback(LoginActivity loginactivity) {
        activity = loginactivity;
    }

    @Override
    public void callback(Map data) {
        if(data == null || data.get("code") == null) activity.doToastAndCallback(-1,"网络超时，请稍候再试。", new HashMap<String, String>());
        else{
            if(!"0".equals(data.get("code"))){
                // Code "18" also resets the secure key through GamePlus.
                if("18".equals(data.get("code"))) GamePlus.resetSecureKey();
                activity.doToastAndCallback(-1,""+data.get("message"), new HashMap<String, String>());
            }else{
                String resultValue = (String)data.get("data");
                String desstr = "";
                try {
                    desstr = DESUtil.des3decrypt(resultValue, Config.RANDOM_KEY);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // mSubLoginInfo is overwritten before it is checked, so a failed bind leaves the
                // activity holding null.
                activity.mSubLoginInfo = (SubLoginInfoModel)JsonUtils.bindData(desstr, SubLoginInfoModel.class);
                if(activity.mSubLoginInfo == null) activity.doToastAndCallback(-1,"请求数据错误", new HashMap<String, String>());
                else{
                    if("1".equals(activity.mSubLoginInfo.getResult())) activity.doToastAndCallback(-1, ""+activity.mSubLoginInfo
                        .getMessage(), new HashMap<String, String>());
                    else{
                        activity.mSubLoginInfo.setType(2);
                        // The same decrypted string feeds both models, so mLoginInfo and
                        // mSubLoginInfo reflect one reply.
                        activity.mLoginInfo = (LoginInfoModel)JsonUtils.bindData(desstr, LoginInfoModel.class);
                        activity.sendMessage(1012);
                    }
                }
            }
        }
        activity.sendMessage(1);
    }

    final LoginActivity activity;
}
