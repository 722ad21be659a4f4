/*
 * Reacts to a sub-account result for LoginActivity: a negative code toasts msg, while zero or
 * positive sends message 1011 carrying the map's subAccounts entry; message 1 follows in both
 * cases.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.callback.my_addSubAccountCallback;
import com.belvatro.android.gt.sdk.push.util.ToastUtil;

import java.util.Map;

class LoginActivityAddSubAccountCallback
        implements my_addSubAccountCallback
{

    LoginActivityAddSubAccountCallback(LoginActivity loginactivity)
    {
        this.activity = loginactivity;
    }

    public void callback(int code, String msg, Map data)
    {
        String errStr = "";
        if(code<0){
            errStr=msg;
            ToastUtil.showMessage(activity.act, errStr);
        }else{
            activity.sendMessage(1011,data.get("subAccounts"));
        }
        activity.sendMessage(1);
    }

    final LoginActivity activity;
}
