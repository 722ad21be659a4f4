/*
 * Handles a reply map for LoginActivity. A missing map or code shows a timeout toast, a nonzero
 * code shows the server message, and a code 0 reply has its data JSON bound to GeneralModel,
 * toasting the message when result is "1" and sending message 1004 otherwise. Message 1 is then
 * sent after whichever branch ran.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_activateCodeCallback;
import com.nornetia.gameplus.model.GeneralModel;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;
import com.belvatro.android.gt.sdk.push.util.ToastUtil;

import java.util.Map;

class LoginActivityActivateCodeCallback
    implements my_activateCodeCallback {

    LoginActivityActivateCodeCallback(LoginActivity loginactivity) {
        this.activity = loginactivity;
    }

    @Override
    public void callback(int code, Map data) {
        if(data == null || data.get("code") == null) ToastUtil.showMessage(activity.act, "网络超时，请稍候再试。");
        else if(!"0".equals(data.get("code"))){
            // "18" is ErrorCode.HANDSHAKE_FAILED; the secure key is reset before the message is
            // shown.
            if("18".equals(data.get("code"))) GamePlus.resetSecureKey();
            ToastUtil.showMessage(activity.act, data.get("message").toString());
        }else {
            // A null from bindData is reported as a request data error toast.
            GeneralModel result = (GeneralModel)JsonUtils.bindData((String)data.get("data"), GeneralModel.class);
            if (result == null) {
                ToastUtil.showMessage(activity.act, "请求数据错误");
            }
            else {
                if ("1".equals(result.getResult())) ToastUtil.showMessage(activity.act, result.getMessage());
                else{
                    activity.sendMessage(1004);
                }
            }
        }
        // Sent after the branches above, whether the reply succeeded or failed.
        activity.sendMessage(1);
    }

    final LoginActivity activity;
}
