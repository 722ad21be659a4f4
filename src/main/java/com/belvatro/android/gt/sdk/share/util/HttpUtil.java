/*
 * Share-package alias for EncoderUtil.encode, used to escape query values.
 */
package com.belvatro.android.gt.sdk.share.util;

import com.belvatro.android.gt.sdk.push.util.EncoderUtil;

public class HttpUtil {

    public static String encode(String src) {
        return EncoderUtil.encode(src);
    }
}
