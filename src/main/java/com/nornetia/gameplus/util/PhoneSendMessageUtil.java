/*
 * Checks whether a SIM is ready and sends one text through the default SmsManager, with sent and
 * delivered PendingIntents whose broadcasts report progress.
 */
package com.nornetia.gameplus.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

public class PhoneSendMessageUtil {

	/** 1：没有可用的 SIM 卡，不能发上行短信 */
	public static int checkgPhoneType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns 0 only when there is a TelephonyManager and the SIM is READY; any other state,
		// such as an absent or PIN-locked SIM, gives 1.
		return tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY ? 1 : 0;
	}

	/** 发短信，结果以 SENT_SMS_ACTION / DELIVERED_SMS_ACTION 广播 */
	public static void sendSimMessage(Context context, String to, String body) {
		// Both use request code 0 but different actions, so they stay distinct; FLAG_IMMUTABLE
		// needs API level 23 or higher.
		PendingIntent sent = PendingIntent.getBroadcast(context, 0, new Intent("SENT_SMS_ACTION"),
				PendingIntent.FLAG_IMMUTABLE);
		PendingIntent delivered = PendingIntent.getBroadcast(context, 0, new Intent("DELIVERED_SMS_ACTION"),
				PendingIntent.FLAG_IMMUTABLE);
		SmsManager.getDefault().sendTextMessage(to, null, body, sent, delivered);
	}
}
