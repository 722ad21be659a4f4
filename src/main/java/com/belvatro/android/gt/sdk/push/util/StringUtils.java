/*
 * Small string checks and formatting.
 */
package com.belvatro.android.gt.sdk.push.util;

public class StringUtils {

	public static boolean isNull(String str) {
		// An empty string counts the same as null.
		return str == null || str.length() == 0;
	}

	/** 仅数字 */
	public static boolean isNumber(String str) {
		// matches must cover the whole string: "123" passes and "12a" fails, as does "".
		return str != null && str.matches("[0-9]+");
	}

	/** 仅字母或数字 */
	public static boolean IsNumberOrCharacter(String str) {
		return str != null && str.matches("[0-9a-zA-Z]+");
	}

	/** 界面显示的手机号："+86-13800000000" 显示为 "13800000000"，其他区号保留 */
	public static String formatPhoneNumToUI(String phone) {
		if (phone == null) {
			return "";
		}
		return phone.startsWith("+86-") ? phone.substring(4) : phone;
	}
}
