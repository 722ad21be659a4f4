/*
 * Hides the dialog's country code list whenever the watched view loses focus. Gaining focus does
 * nothing.
 */
package com.nornetia.gameplus.impl;

import android.view.View;

class LoginDialogCountryCodeFocusListener
  implements View.OnFocusChangeListener
{
  final LoginDialog this$0;

  LoginDialogCountryCodeFocusListener(LoginDialog dialog)
  {
    this.this$0 = dialog;
  }

  public void onFocusChange(View v, boolean hasFocus)
  {
    if (!hasFocus)
      this.this$0.hideCountryCodes();
  }
}
