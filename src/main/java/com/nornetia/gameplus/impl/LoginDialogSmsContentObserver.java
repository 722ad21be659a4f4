package com.nornetia.gameplus.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.belvatro.android.gt.sdk.push.util.StringUtils;
import com.nornetia.gameplus.util.Util;

/**
 * 获取系统短信中的验证码
 *
 */
public class LoginDialogSmsContentObserver extends ContentObserver {

    public LoginDialogSmsContentObserver(LoginDialog owner, Context c, Handler handler) {
        super(handler);
        loginDialog = owner;
        context = c;
    }

    public String getSmsInPhone() {
        final String SMS_URI_ALL = "content://sms/";
        StringBuilder smsBuilder = new StringBuilder();

        try {
            ContentResolver cr = context.getContentResolver();
            String[] projection = new String[]{"_id", "address", "person", "body", "date", "type"};
            Uri uri = Uri.parse(SMS_URI_ALL);
            String selection = "type = ?";
            String sortOrder = "date desc";
            String[] selectionArgs = new String[]{"1"};
            Cursor cur = cr.query(uri, projection, selection, selectionArgs, sortOrder);

            if (cur.moveToFirst()) {
                smsBuilder.append(cur.getString(cur.getColumnIndex("body")));
            } else {
                // With no rows a placeholder text is returned; it contains no keywords, so
                // onChange drops it.
                smsBuilder.append("no result!");
            }
            cur.close();
        } catch (Exception e) {
            // Any query failure is logged and leaves the builder empty.
            LogDebugger.error("Exception in getSmsInPhone", e.getMessage());
        }
        return smsBuilder.toString();
    }


    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        String content = getSmsInPhone();
        if (StringUtils.isNull(content))
            return;
        if (content.indexOf("盛大游戏") < 0 && content.indexOf("盛大网络") < 0)
            return;
        if (content.indexOf("验证码") < 0)
            return;
        loginDialog.setSmsCode(Util.getValidationNum(content));
        LogDebugger.println("已读取验证码短信");
    }

    final LoginDialog loginDialog;
    private Context context;
}
