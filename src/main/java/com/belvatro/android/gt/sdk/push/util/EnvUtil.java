/*
 * Holds one process-wide Context in a static field; getApplicationContext returns null until
 * setApplicationContext has been called.
 */
package com.belvatro.android.gt.sdk.push.util;

import android.content.Context;

public class EnvUtil {

	private static Context mContext; 
	public static Context getApplicationContext(){
		
		return mContext;
	}

	public static void setApplicationContext(Context context) {
		mContext = context;
	}
	
}
