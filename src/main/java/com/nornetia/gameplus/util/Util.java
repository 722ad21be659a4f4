/*
 * Static login state shared by all callers, plus two helpers: one finds the last-used sub-account
 * through the gl_subname preference, and one pulls a six-digit code out of an SMS body.
 */
package com.nornetia.gameplus.util;

import android.app.Dialog;
import android.content.Context;

import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.model.SubLoginInfoModel;

import java.util.ArrayList;
import java.util.List;

public class Util {

	public static boolean AutologinFlag = false;

	public static Dialog LoginContainerDialog;

	public static LoginCallback mLoginCallback;

	/** 区号列表的索引字母 */
	public static List<String> mAlphabetList = new ArrayList<String>();

	/** 上次登录的子账号在列表中的位置，没有为 -1 */
	public static int CheckLastLoginSubName(Context context, List subs) {
		String last = SharedPreferencesUtil.getSharedPreferencesValue(context, "gl_subname", null);
		// With no saved name the loop never runs; null entries are skipped, and the first match
		// wins over duplicates.
		for (int i = 0; last != null && i < subs.size(); i++) {
			Object sub = subs.get(i);
			if (sub != null && last.equals(((SubLoginInfoModel) sub).getSubname())) {
				return i;
			}
		}
		return -1;
	}

	/** 短信中"验证码"后的6位数字 */
	public static String getValidationNum(String smsBody) {
		// \D* skips non-digits after the keyword, so "验证码: 123456" yields "123456"; a longer digit
		// run yields its first six digits, and no match gives "".
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("验证码\\D*(\\d{6})").matcher(smsBody);
		return m.find() ? m.group(1) : "";
	}
}
