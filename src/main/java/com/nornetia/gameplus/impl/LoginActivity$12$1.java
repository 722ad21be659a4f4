package com.nornetia.gameplus.impl;

import android.view.View;

class LoginActivity$12$1 implements android.view.View.OnClickListener {

    public void onClick(View view) {
        dialog.dismiss();
    }

    final LoginActivity$12 dialog;

    LoginActivity$12$1(LoginActivity$12 dialog) {
        this.dialog = dialog;
    }
}
