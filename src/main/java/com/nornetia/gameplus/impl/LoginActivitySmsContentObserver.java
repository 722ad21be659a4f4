/*
 * Watches the SMS store, and on each change reads the newest inbox message. When that message
 * contains a fixed keyword, it cuts a six-character code from after "验证码" and passes it to
 * loginActivity.setSmsCode. getSmsInPhone returns the body text, "no result!" when the query finds
 * no row, or "" when the query throws.
 */
package com.nornetia.gameplus.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.belvatro.android.gt.sdk.push.util.StringUtils;

/**
 * 监听短信数据库
 *
 */
public class LoginActivitySmsContentObserver extends ContentObserver {
	final LoginActivity loginActivity;
	private Context context;

	public LoginActivitySmsContentObserver(LoginActivity activity, Context context, Handler handler) {
		super(handler);
		loginActivity = activity;
		this.context = context;
	}

	/**
	 * 从手机短信收件箱里面读取内容
	 * 
	 * @return 短信内容
	 */
	public String getSmsInPhone() {
		final String SMS_URI_ALL = "content://sms/"; // 所有短信

		StringBuilder smsBuilder = new StringBuilder();

		try {
			ContentResolver cr = context.getContentResolver();
			String[] projection = new String[] { "_id", "address", "person", "body", "date", "type" };
			Uri uri = Uri.parse(SMS_URI_ALL);
			// Type "1" limits the query to inbox rows. Sorting by "date desc" makes the first row
			// the newest message.
			String[] selectionArgs = new String[] { "1" };
			String order = "date desc";
			Cursor cur = cr.query(uri, projection, "type = ?", selectionArgs, order);
			if (cur.moveToFirst()) {
				smsBuilder.append(cur.getString(cur.getColumnIndex("body")));
			} else {
				smsBuilder.append("no result!");
			}
			cur.close();
		} catch (Exception e) {
			LogDebugger.error("Exception in getSmsInPhone", e.getMessage());
		}
		return smsBuilder.toString();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		String smsContent = getSmsInPhone();
		if (!StringUtils.isNull(smsContent) && smsContent.indexOf("盛大游戏") >= 0) {
			// the 6-digit code follows "验证码" and one separator character
			int index = smsContent.indexOf("验证码") + 3 + 1;
			loginActivity.setSmsCode(smsContent.substring(index , index + 6));
			LogDebugger.println("短信内容已读取");
		}
	}
}
