/*
 * Focus listener that hides the activity's country code list when the watched view loses focus;
 * gaining focus does nothing.
 */
package com.nornetia.gameplus.impl;

import android.view.View;

class LoginActivityCountryCodeFocusListener implements View.OnFocusChangeListener {

    LoginActivityCountryCodeFocusListener(LoginActivity loginactivity) {
        this.activity = loginactivity;
    }

    public void onFocusChange(View view, boolean flag) {
        if (!flag) {
            activity.hideCountryCodes();
        }
    }

    final LoginActivity activity;
}
