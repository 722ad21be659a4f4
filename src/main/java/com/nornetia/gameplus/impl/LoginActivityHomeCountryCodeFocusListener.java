/*
 * Focus listener that hides the activity's country code list once the watched view loses focus;
 * gaining focus does nothing.
 */
package com.nornetia.gameplus.impl;

import android.view.View;

class LoginActivityHomeCountryCodeFocusListener
    implements View.OnFocusChangeListener {

    LoginActivityHomeCountryCodeFocusListener(LoginActivity loginactivity) {
        activity = loginactivity;
    }

    public void onFocusChange(View view, boolean flag) {
        if(!flag)
            activity.hideCountryCodes();
    }

    final LoginActivity activity;
}
