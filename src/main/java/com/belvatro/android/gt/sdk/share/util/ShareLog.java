/*
 * Log wrappers for the share code. They forward to android.util.Log only while
 * LogDebugger.logEnabled is true, and the flag is read on every call, so toggling it takes effect
 * immediately.
 */
package com.belvatro.android.gt.sdk.share.util;

import android.util.Log;

import com.belvatro.android.gt.sdk.push.log.LogDebugger;

/**
 * 分享的日志，随 GTPushConfig.setLogEnabled 开关
 */
public class ShareLog {

    public static void v(String tag, String msg) {
        if (LogDebugger.logEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LogDebugger.logEnabled) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (LogDebugger.logEnabled) {
            Log.e(tag, msg, t);
        }
    }
}
