// Stand-in for China Unicom's Unipay billing SDK (billing service, not rebuilt here): every payment
// answers unpaid (result code 2, failed).
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {

    public interface UnipayPayResultListener {
        void PayResult(String paycode, int resultCode, int flag, String error);
    }

    public enum VacMode {
        single, sub
    }

    private static Utils instance;

    public static Utils getInstances() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public void init(Context context, String appid, String cpCode, String cpid, String company, String phone,
            String game, UnipayPayResultListener listener) {
        Log.i("Unipay", "init " + appid + " " + game);
    }

    public void setBaseInfo(Context context, boolean smsPay, boolean customPay, String url) {
    }

    public void pay(Context context, String vacCode, String customCode, String props, String money, String orderid,
            String uid, VacMode mode, UnipayPayResultListener listener) {
        // Unlike the Unipay SDK, which runs its payment flow first, this stub tells the listener
        // result 2 at once, on the calling thread.
        listener.PayResult(vacCode, 2, 0, "unpaid");
    }
}
