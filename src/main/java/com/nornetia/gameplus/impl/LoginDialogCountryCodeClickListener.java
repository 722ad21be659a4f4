/*
 * Click listener bound to one country code choice. A click stores the code on the dialog, shows it
 * in mCountryCode and hides the code list.
 */
package com.nornetia.gameplus.impl;

import android.view.View;

class LoginDialogCountryCodeClickListener
  implements View.OnClickListener
{
  final LoginDialog this$0;
  final String val$cCode;

  LoginDialogCountryCodeClickListener(LoginDialog dialog, String cCode)
  {
    this.this$0 = dialog;
    this.val$cCode = cCode;
  }

  public void onClick(View v)
  {
    this.this$0.countryCode = this.val$cCode;
    this.this$0.mCountryCode.setText(this.val$cCode);
    this.this$0.hideCountryCodes();
  }
}
