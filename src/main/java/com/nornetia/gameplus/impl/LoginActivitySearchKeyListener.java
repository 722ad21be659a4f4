package com.nornetia.gameplus.impl;

import android.content.DialogInterface;
import android.view.KeyEvent;

class LoginActivitySearchKeyListener
    implements DialogInterface.OnKeyListener {

    LoginActivitySearchKeyListener(LoginActivityHandler parent) {
        this.parent = parent;
    }

    // consume the search key so it cannot dismiss the dialog
    public boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
        return i == 84;
    }

    final LoginActivityHandler parent;
}
