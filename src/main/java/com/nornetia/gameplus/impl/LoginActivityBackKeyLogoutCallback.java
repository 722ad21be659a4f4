/*
 * LogoutCallback whose callback does nothing with the code, message or data it is given.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.callback.LogoutCallback;

import java.util.Map;

class LoginActivityBackKeyLogoutCallback
    implements LogoutCallback {

    LoginActivityBackKeyLogoutCallback(LoginActivity loginactivity) {
        this.activity = loginactivity;
    }

    @Override
    public void callback(int code, String msg, Map data) {

    }

    final LoginActivity activity;
}
