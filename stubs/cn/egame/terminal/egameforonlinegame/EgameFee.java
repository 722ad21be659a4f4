// Stand-in for China Telecom Egame's billing SDK (billing service, not rebuilt here): every payment
// answers unpaid; -104 is its "not a Telecom user" failure.
package cn.egame.terminal.egameforonlinegame;

import android.app.Activity;

public class EgameFee {

    public static void pay(Activity activity, int money, String orderId, EgameFeeResultListener listener) {
        listener.egameFeeFailed(-104);
    }

    public static void payBySms(Activity activity, int money, String orderId, boolean otherPay,
            EgameFeeResultListener listener) {
        listener.egameFeeFailed(-104);
    }
}
