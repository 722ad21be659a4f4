// Stand-in for the Downjoy channel SDK (sign-in and billing service, not rebuilt here).
// Sign-in answers with this device's member id and a fresh token; billing answers unpaid
// (error 103) unless code among the tests sets `paid`, in which case it reports the payment to the
// game server named by the setting `gameplus.server` and answers success.
package com.downjoy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class Downjoy {

    private static final String TAG = "Downjoy";
    public static boolean paid = false;

    private static Downjoy instance;
    private boolean loggedIn;
    private int location;

    public static Downjoy getInstance(Context context, String merchantId, String appId, String serverSeqNum, String appKey) {
        instance = new Downjoy();
        Log.i(TAG, "init merchant=" + merchantId + " app=" + appId + " server=" + serverSeqNum);
        return instance;
    }

    public void openLoginDialog(Activity activity, CallbackListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences("downjoy", Context.MODE_PRIVATE);
        String mid = prefs.getString("mid", null);
        if (mid == null) {
            mid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L));
            prefs.edit().putString("mid", mid).commit();
        }
        loggedIn = true;
        Bundle bundle = new Bundle();
        bundle.putString("dj_mid", mid);
        bundle.putString("dj_token", UUID.randomUUID().toString().replace("-", ""));
        listener.onLoginSuccess(bundle);
    }

    public void logout(Context context, CallbackListener listener) {
        if (!loggedIn) {
            listener.onLogoutError(new DownjoyError(101, "not logged in"));
            return;
        }
        loggedIn = false;
        listener.onLogoutSuccess();
    }

    public void openPaymentDialog(Activity activity, final float money, String productName, final String extInfo,
            final CallbackListener listener) {
        final String orderNo = "DJ" + System.currentTimeMillis();
        if (!paid) {
            listener.onPaymentError(new DownjoyError(103, "unpaid"), orderNo);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String server = System.getProperty("gameplus.server", "http://127.0.0.1:18931");
                    HttpURLConnection conn = (HttpURLConnection) new URL(server + "/v1/downjoypay/notify").openConnection();
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(("gorder_id=" + URLEncoder.encode(extInfo, "UTF-8") + "&money=" + money + "&order=" + orderNo)
                            .getBytes("UTF-8"));
                    out.close();
                    conn.getResponseCode();
                    conn.disconnect();
                    listener.onPaymentSuccess(orderNo);
                } catch (Exception e) {
                    listener.onError(new Error(e.getMessage()));
                }
            }
        }).start();
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume(Activity activity) {
        Log.i(TAG, "resume");
    }

    public void destroy() {
        instance = null;
    }

    public void setInitLocation(int location) {
        this.location = location;
    }

    public void showDownjoyIconAfterLogined(boolean show) {
        Log.i(TAG, "float icon " + (show ? "shown" : "hidden") + " at " + location);
    }
}
