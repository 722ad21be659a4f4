package com.nornetia.gameplus.impl;

import android.view.View;

class LoginActivity$2
    implements View.OnFocusChangeListener {

    LoginActivity$2(LoginActivity loginactivity) {
        activity = loginactivity;
    }

    public void onFocusChange(View view, boolean flag) {
        if(!flag)
            activity.hideCountryCodes();
    }

    final LoginActivity activity;
}
