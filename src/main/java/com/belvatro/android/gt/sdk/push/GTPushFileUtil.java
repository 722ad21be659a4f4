/*
 * Keeps two kinds of per-message state. Rich text content is stored in one file per package,
 * beside the push ID file. SharedPreferences "gameplus_push" holds a notification ID ("nid_" +
 * saveKey) and an unread count ("count_" + saveKey). A shared counter "nid_next" hands out new
 * IDs.
 */
package com.belvatro.android.gt.sdk.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvatro.android.gt.sdk.push.config.Config;
import com.belvatro.android.gt.sdk.push.util.FileUtil;

import java.io.File;

/**
 * 富文本消息（每个包一个文件）与通知的ID、条数
 */
public class GTPushFileUtil {

	private static final String PREFS = "gameplus_push";

	public static String readRtfFile(String packageName) {
		return FileUtil.readFile(rtfFile(packageName));
	}

	public static void saveRtfFile(String packageName, String content) {
		FileUtil.writerFile(rtfFile(packageName), content);
	}

	private static String rtfFile(String packageName) {
		// For package "com.a.b" the file is "rtf_com.a.b" in the same directory as the push ID
		// file.
		return new File(Config.FILE_PUSH_ID.getParentFile(), "rtf_" + packageName).getAbsolutePath();
	}

	/** 每个 saveKey 一个通知ID，第一次时分配 */
	public static int getPushMsgNId(Context context, String saveKey) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		int nId = prefs.getInt("nid_" + saveKey, 0);
		// A stored 0 means not yet assigned. The first key gets the default 1000 + 1 = 1001, and
		// the next new key gets 1002. The counter and the key's ID are written in one commit.
		if (nId == 0) {
			nId = prefs.getInt("nid_next", 1000) + 1;
			prefs.edit().putInt("nid_next", nId).putInt("nid_" + saveKey, nId).commit();
		}
		return nId;
	}

	public static int getPushMsgCount(Context context, String saveKey) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("count_" + saveKey, 0);
	}

	/**
	 * Setting 0 makes the next getPushMsgNId call allocate a fresh ID.
	 */
	public static void setPushMsgNId(Context context, String saveKey, int nId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("nid_" + saveKey, nId).commit();
	}

	public static void setPushMsgCount(Context context, String saveKey, int count) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("count_" + saveKey, count).commit();
	}

	public static void resetMsgCount(Context context, String saveKey) {
		setPushMsgCount(context, saveKey, 0);
	}
}
