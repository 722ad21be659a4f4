/*
 * Reads device identifiers from Android system services and builds a push id from them. The device
 * id and ANDROID_ID are cached in static fields after the first successful lookup, so later calls
 * skip the system query. On an exception the getters return an empty string and leave the cache
 * unset, so the next call queries again.
 */
package com.belvatro.android.gt.sdk.push.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Random;

public class IMEIUtil {
	
	private static String imei = null;
	private static String android_id = null;
	
	/**
	 * Hashes device id plus ANDROID_ID with MD5 and appends a random 0–999999 seeded by the
	 * current time. The suffix is not zero-padded, so a draw of 42 appends just "42" and the
	 * length varies.
	 */
	public static String creatPushId(Context context){
		
		String imei = IMEIUtil.getImei(context);
		String android_id = IMEIUtil.getAndroidId(context);
		
		String md5 = MD5Util.md5(imei+android_id);
		Random rand = new Random(System.currentTimeMillis());
		int rand_int = rand.nextInt(1000000);
		
		return md5+rand_int;
	}
	
	public static String getAndroidId(Context context) {

		String resultstring = "";

		// The cache is set to "" when the system returns null, so an absent id is cached and not
		// queried again.
		if (android_id != null) {

			resultstring = android_id;

		} else {
			try {
				String id = Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID);
				resultstring += id == null ? "" : id;
				android_id = resultstring;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultstring;
	}

	/**
	 * Joins the two ids with "-"; a null device id becomes the text "null" in the result.
	 */
	public static String getDeviceIdAndroidId(Context context) {
		String resultstring = "";
		
		resultstring = getImei(context) + "-" + getAndroidId(context);

		return resultstring;
	}
	
	
	/**
	 * Returns only the cached value and never queries. It gives "" until getImei(Context) or
	 * initImei has stored an id.
	 */
	public static String getImei() {
		if(imei == null){
			return "";
		}
		return imei;
	}

	public static String getImei(Context context) {

		String resultstring = "";
		if (imei != null) {

			resultstring = imei;

		} else {
			try {
				// getDeviceId may return null, which is cached as null and returned as is, so the
				// next call queries again.
				resultstring = ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
				imei = resultstring;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultstring;
	}
	
	/**
	 * Not cached, so every call queries the system; a null serial becomes "".
	 */
	public static String getSimId(Context context) {

		String resultstring = "";

		try {

			resultstring = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
			
			if(resultstring != null){
				return resultstring;
			}
			
			resultstring = "";

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultstring;
	}
	
	public static void initImei(Context context){
		
		getImei(context);
	}
}
