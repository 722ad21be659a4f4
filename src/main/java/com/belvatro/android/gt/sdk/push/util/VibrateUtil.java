/*
 * Vibrates for the given time if the device has a vibrator service. This needs the VIBRATE
 * permission.
 */
package com.belvatro.android.gt.sdk.push.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtil {

	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(milliseconds);
		}
	}
}
