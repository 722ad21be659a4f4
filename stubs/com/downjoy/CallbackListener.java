// Stand-in for the Downjoy channel SDK's listener (sign-in and billing service, not rebuilt here).
package com.downjoy;

import android.os.Bundle;

public class CallbackListener {

    public void onLoginSuccess(Bundle bundle) {
    }

    public void onLoginError(DownjoyError error) {
    }

    public void onLogoutSuccess() {
    }

    public void onLogoutError(DownjoyError error) {
    }

    public void onPaymentSuccess(String orderNo) {
    }

    public void onPaymentError(DownjoyError error, String orderNo) {
    }

    public void onError(Error error) {
    }
}
