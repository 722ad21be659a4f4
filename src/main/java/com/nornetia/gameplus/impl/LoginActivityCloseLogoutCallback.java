/*
 * LogoutCallback whose callback ignores the code, message and data passed to it.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.callback.LogoutCallback;

import java.util.Map;

class LoginActivityCloseLogoutCallback
    implements LogoutCallback {

    LoginActivityCloseLogoutCallback(LoginActivity loginactivity) {
        this.activity = loginactivity;
    }

    @Override
    public void callback(int code, String msg, Map data) {

    }

    final LoginActivity activity;
}
