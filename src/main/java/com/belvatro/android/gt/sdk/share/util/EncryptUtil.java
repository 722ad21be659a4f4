/*
 * Share-package wrapper that returns MD5Util.md5 of the input unchanged.
 */
package com.belvatro.android.gt.sdk.share.util;

import com.belvatro.android.gt.sdk.push.util.MD5Util;

public class EncryptUtil {

    public static String get32MD5Str(String src) {
        return MD5Util.md5(src);
    }
}
