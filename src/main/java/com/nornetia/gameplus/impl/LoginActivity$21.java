package com.nornetia.gameplus.impl;

import android.view.View;

class LoginActivity$21
    implements android.view.View.OnClickListener {

    LoginActivity$21(LoginActivity loginactivity, String s) {
        activity = loginactivity;
        code = s;
    }

    public void onClick(View view) {
        activity.countryCode = code;
        activity.mCountryCode.setText(code);
        activity.hideCountryCodes();
    }

    final LoginActivity activity;
    final String code;
}
