/*
 * Broadcast receiver tied to the login dialog that picks out intents whose action is
 * DELIVERED_SMS_ACTION.
 */
package com.nornetia.gameplus.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 短信送达接收器
 *
 */
class DeliveredSmsReceiver extends BroadcastReceiver {
    DeliveredSmsReceiver(LoginDialog ownerInstance) {
        loginDialog = ownerInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String sms_delivery_action = "DELIVERED_SMS_ACTION";
        if (intent.getAction().equals(sms_delivery_action)) {

        }
    }

    /**
     * Owning dialog, set once in the constructor.
     */
    final LoginDialog loginDialog;
}
