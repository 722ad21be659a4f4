/*
 * A logout callback bound to the login dialog whose callback method ignores the result code,
 * message and data map it receives.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.callback.LogoutCallback;

import java.util.Map;

class EmptyLogoutCallback implements LogoutCallback {

    EmptyLogoutCallback(LoginDialog ownerInstance) {
        loginDialog = ownerInstance;
    }

    public void callback(int arg0, String arg1, Map arg2) {

    }

    final LoginDialog loginDialog;
}
