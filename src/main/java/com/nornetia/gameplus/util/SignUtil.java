/*
 * Hashes the content with Config.RANDOM_KEY appended, so the key must be set before signing.
 */
package com.nornetia.gameplus.util;

import com.belvatro.android.gt.sdk.push.util.MD5Util;
import com.nornetia.gameplus.config.Config;

public class SignUtil {

	/** 请求签名：内容与握手密钥的 MD5 */
	public static String sign(String content) {
		return MD5Util.md5(content + Config.RANDOM_KEY);
	}
}
