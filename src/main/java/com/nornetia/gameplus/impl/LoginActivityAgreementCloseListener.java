/*
 * Click listener that dismisses the agreement dialog it was built with;
 * LoginActivityAgreementDialog puts it on its close button.
 */
package com.nornetia.gameplus.impl;

import android.view.View;

class LoginActivityAgreementCloseListener implements android.view.View.OnClickListener {

    public void onClick(View view) {
        dialog.dismiss();
    }

    final LoginActivityAgreementDialog dialog;

    LoginActivityAgreementCloseListener(LoginActivityAgreementDialog dialog) {
        this.dialog = dialog;
    }
}
