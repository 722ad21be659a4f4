/*
 * Click listener for the agreement dialog's close button. A click dismisses that dialog and does
 * nothing else.
 */
package com.nornetia.gameplus.impl;

import android.view.View;

class LoginDialogAgreementCloseListener
  implements View.OnClickListener
{
  final LoginDialogAgreementDialog this$1;

  LoginDialogAgreementCloseListener(LoginDialogAgreementDialog agreementDialog)
  {
    this.this$1 = agreementDialog; }

  public void onClick(View v) {
    this.this$1.dismiss();
  }
}
