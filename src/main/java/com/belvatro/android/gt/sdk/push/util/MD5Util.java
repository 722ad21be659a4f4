/*
 * Hex MD5 helpers.
 */
package com.belvatro.android.gt.sdk.push.util;

import java.security.MessageDigest;

public class MD5Util {

	/** 推送注册号：推送ID的 MD5 再取 MD5 */
	public static String getNextMD5(String src) {
		return md5(md5(src));
	}

	/** 32位小写十六进制 MD5 */
	public static String md5(String src) {
		try {
			// A null input throws inside the try and yields "".
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes as two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
