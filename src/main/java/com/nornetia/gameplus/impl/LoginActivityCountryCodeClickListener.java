/*
 * Click listener bound to one country code string: a click stores it in the activity's
 * countryCode, shows it in mCountryCode and hides the code list.
 */
package com.nornetia.gameplus.impl;

import android.view.View;

class LoginActivityCountryCodeClickListener
    implements android.view.View.OnClickListener {

    LoginActivityCountryCodeClickListener(LoginActivity loginactivity, String s) {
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
