/*
 * Completes a guest login for LoginActivity. After the reply checks, the data string is
 * 3DES-decrypted with Config.RANDOM_KEY and bound into activity.mLoginInfo; unless result is "1",
 * guestId is copied in and message 1004 sent. Errors go to doToastAndCallback with -1 and an empty
 * map, and message 1 is sent after whichever branch ran.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_guestLoginCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.belvatro.android.gt.sdk.push.util.DESUtil;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

class LoginActivityGuestLoginCallback
    implements my_guestLoginCallback {

    LoginActivityGuestLoginCallback(LoginActivity loginactivity) {
        activity = loginactivity;
    }

    @Override
    public void callback(Map data) {
        if(data == null || data.get("code") == null) activity.doToastAndCallback(-1,"网络超时，请稍候再试。", new HashMap<String, String>());
        else{
            if(!"0".equals(data.get("code"))){
                // "18" is ErrorCode.HANDSHAKE_FAILED; the secure key is reset before the message
                // toast.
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
                // mLoginInfo is overwritten on the activity before it is checked, so a failed bind
                // leaves the activity's field null too.
                activity.mLoginInfo = (LoginInfoModel)JsonUtils.bindData(desstr, LoginInfoModel.class);
                if(activity.mLoginInfo == null) activity.doToastAndCallback(-1,"请求数据错误", new HashMap<String, String>());
                else{
                    // Only result "1" is a failure here: "0" or a missing result (getResult null)
                    // both go on to the guestId step.
                    if("1".equals(activity.mLoginInfo.getResult())) activity.doToastAndCallback(-1, ""+activity.mLoginInfo
                        .getMessage(), new HashMap<String, String>());
                    else{
                        // guestId is read from the decrypted text rather than the bound model, and
                        // a missing value is reported as a bad login reply.
                        String guest = JsonUtils.getValue(desstr, "guestId");
                        if(guest == null) activity.doToastAndCallback(-1,"登录返回信息错误。", new HashMap<String, String>());
                        else{
                            activity.mLoginInfo.setGuestid(guest);
                            activity.sendMessage(1004);
                        }
                    }
                }
            }
        }
        activity.sendMessage(1);
    }

    final LoginActivity activity;
}
