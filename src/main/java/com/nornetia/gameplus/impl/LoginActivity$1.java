package com.nornetia.gameplus.impl;

import android.view.View;

class LoginActivity$1 implements View.OnFocusChangeListener {

    LoginActivity$1(LoginActivity loginactivity) {
        this.activity = loginactivity;
    }

    public void onFocusChange(View view, boolean flag) {
        if (!flag) {
            activity.hideCountryCodes();
        }
    }

    final LoginActivity activity;
}
