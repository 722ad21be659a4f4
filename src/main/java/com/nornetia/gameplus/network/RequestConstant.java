/*
 * Builds the payment page address from Config.DOMAIN afresh on every call.
 */
package com.nornetia.gameplus.network;

import com.nornetia.gameplus.config.Config;

public class RequestConstant {

	/** 支付页面 */
	public static String getPayWeb() {
		return Config.DOMAIN + "/v1/pay/web";
	}
}
