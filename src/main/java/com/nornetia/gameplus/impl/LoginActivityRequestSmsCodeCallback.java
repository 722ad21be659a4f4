/*
 * Handles the server reply to an SMS code request made from the login activity, which it reaches
 * through a LoginActivityHandler. Each of these reports a failure through doToastAndCallback: a
 * missing reply or code, a non-zero code, or a decrypted result of "1". The last two also zero
 * getCodeTime and post message 1003. Only a decrypted result other than "1" posts 1017 and tells
 * the user the code was sent.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_requestSmsCodeCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.GeneralModel;
import com.belvatro.android.gt.sdk.push.util.DESUtil;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;
import com.belvatro.android.gt.sdk.push.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

class LoginActivityRequestSmsCodeCallback implements my_requestSmsCodeCallback {

    LoginActivityRequestSmsCodeCallback(LoginActivityHandler parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void callback(Map data) {
        if(data == null || data.get("code") == null){
            parent.loginActivity.doToastAndCallback(-1,"网络超时，请稍候再试。", new HashMap<String, String>());
        }else if(!"0".equals(data.get("code"))){
            // Code "18" also resets the secure key through GamePlus before the error is reported.
            if("18".equals(data.get("code"))) GamePlus.resetSecureKey();
            parent.loginActivity.doToastAndCallback(-1, ""+data.get("message"), new HashMap<String, String>());
            // getCodeTime is zeroed before message 1003 is posted, so whatever handles that
            // message sees the reset value.
            parent.loginActivity.getCodeTime = 0;
            parent.loginActivity.sendMessage(1003);
        }else{
            String resultValue = (String)data.get("data");
            String desstr = "";
            try {
                // The data field is decrypted with DESUtil.des3decrypt using Config.RANDOM_KEY. If
                // decryption throws, the trace is printed and desstr stays empty.
                desstr = DESUtil.des3decrypt(resultValue, Config.RANDOM_KEY);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            GeneralModel result = (GeneralModel)JsonUtils.bindData(desstr, GeneralModel.class);
            if(result == null) parent.loginActivity.doToastAndCallback(-1, "请求数据错误", new HashMap<String, String>());
            else{
                // A successful transport code can still carry a failure: result "1" is reported
                // like a non-zero code, with the same counter reset and 1003 message.
                if("1".equals(result.getResult())){
                    parent.loginActivity.doToastAndCallback(-1, ""+result.getMessage(), new HashMap<String, String>());
                    parent.loginActivity.getCodeTime = 0;
                    parent.loginActivity.sendMessage(1003);
                }else{
                    parent.loginActivity.sendMessage(1017);
                    ToastUtil.showMessage(parent.loginActivity.act, "短信验证码已发送，请注意查收");
                }
            }
        }
    }

    final LoginActivityHandler parent;
}
