/*
 * Reports a closed login window with code -100: to the activity's mLoginCallback when it is set,
 * and to Unity as GLLoginCallback in every case, each time with the same message and an empty data
 * map.
 */
package com.nornetia.gameplus.impl;

import java.util.HashMap;
import com.nornetia.gameplus.downjoy.Unity3dWrapper;

class LoginActivityBackKeyRunnable implements Runnable {

    LoginActivityBackKeyRunnable(LoginActivity loginactivity) {
        this.activity = loginactivity;
    }

    public void run() {
        if (activity.mLoginCallback != null) activity.mLoginCallback.callback(-100, "登录窗口关闭。", new HashMap<String, String>());
        Unity3dWrapper.sendMessage("GLLoginCallback", Unity3dWrapper.getLoginCallbackToJson(-100, "登录窗口关闭。", new HashMap<String,String>()));
    }

    final LoginActivity activity;
}
