// Stand-in for China Mobile MM's billing SDK (billing service, not rebuilt here): it answers unpaid
// (code 401) unless code among the tests sets `paid`; a paid order is reported to the game server named by
// the setting gameplus.server, as the operator's billing notifies it.
package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class Purchase {

    public static final int INIT_OK = 100;
    public static final int ORDER_OK = 102;
    public static final int UNPAID = 401;
    public static boolean paid = false;

    private static Purchase instance;
    private String appId;

    public static Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
    }

    public void init(Context context, OnPurchaseListener listener) {
        listener.onInitFinish(INIT_OK);
    }

    public String order(Context context, String paycode, int amount, String orderId, boolean needInput,
            final OnPurchaseListener listener) {
        final HashMap<String, String> result = new HashMap<String, String>();
        result.put("OrderId", orderId);
        result.put("Paycode", paycode);
        if (!paid) {
            Log.i("Purchase", "MM " + appId + " order " + orderId + " -> unpaid");
            listener.onBillingFinish(UNPAID, result);
            return null;
        }
        try {
            String server = System.getProperty("gameplus.server", "http://127.0.0.1:18931");
            HttpURLConnection conn = (HttpURLConnection) new URL(server + "/v1/pay/notify?gameorder="
                    + URLEncoder.encode(orderId, "UTF-8") + "&amount=" + amount).openConnection();
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
            Log.e("Purchase", "notify failed", e);
        }
        listener.onBillingFinish(ORDER_OK, result);
        return orderId;
    }
}
