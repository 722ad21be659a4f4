// Stand-in for Anzhi's payments SDK (billing service, not rebuilt here): every payment answers unpaid.
package com.anzhi.pay.utils;

import android.content.Context;

public class AnzhiPayments {

    private static AnzhiPayments instance;
    private PaymentsInterface callback;

    public static AnzhiPayments getInstance(Context context, String appKey, String appSecret) {
        if (instance == null) {
            instance = new AnzhiPayments();
        }
        return instance;
    }

    public void registerPaymentsCallBack(PaymentsInterface callback) {
        this.callback = callback;
    }

    public void unregisterPaymentsCallBack() {
        callback = null;
    }

    public void pay(int which, float price, String desc, String orderId) {
        callback.onPaymentsBegin();
        callback.onPaymentsFail(which, orderId, price, "unpaid");
        callback.onPaymentsEnd();
    }
}
