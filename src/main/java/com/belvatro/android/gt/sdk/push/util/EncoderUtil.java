/*
 * URL-encodes text as UTF-8: "a b&c" becomes "a+b%26c", and null becomes "".
 */
package com.belvatro.android.gt.sdk.push.util;

import java.net.URLEncoder;

public class EncoderUtil {

	/** UTF-8 URL 编码，null 为 "" */
	public static String encode(String src) {
		if (src == null) {
			return "";
		}
		try {
			return URLEncoder.encode(src, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
