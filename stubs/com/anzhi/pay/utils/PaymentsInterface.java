// Stand-in for Anzhi's payments SDK callback (billing service, not rebuilt here).
package com.anzhi.pay.utils;

public interface PaymentsInterface {

    void onPaymentsBegin();

    void onPaymentsEnd();

    void onPaymentsFail(int which, String transactionId, float price, String message);

    void onPaymentsSuccess(int which, String transactionId, float price);

    void onPaymentsWaiting(int which, String transactionId, float price, String message);
}
