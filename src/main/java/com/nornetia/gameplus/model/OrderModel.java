/*
 * Holds eight order parameters as fixed name and value pairs, with the token filled in later by
 * setToken. join renders them in array order as name=value joined by &, and passes each value
 * through EncoderUtil.encode when asked.
 */
package com.nornetia.gameplus.model;

import com.belvatro.android.gt.sdk.push.util.EncoderUtil;

import java.io.Serializable;

/**
 * 支付页面的订单：参数按名称排序，getString 用于签名，getEncodeString 加密后传给页面
 */
public class OrderModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String[][] params;

	public OrderModel(String areaid, String deviceid, String ext, String gameorder, String productid, String simid,
			String userid) {
		params = new String[][] {{"areaid", areaid}, {"deviceid", deviceid}, {"ext", ext}, {"gameorder", gameorder},
				{"productid", productid}, {"simid", simid}, {"token", null}, {"userid", userid}};
	}

	public void setToken(String token) {
		// Index 6 is the token pair, so inserting or reordering pairs in the constructor breaks
		// this.
		params[6][1] = token;
	}

	public String getString() {
		return join(false);
	}

	public String getEncodeString() {
		return join(true);
	}

	private String join(boolean encode) {
		StringBuilder sb = new StringBuilder();
		for (String[] param : params) {
			// The separator is skipped only for the first pair; in plain mode a null value prints
			// empty, giving "token=" before setToken.
			sb.append(sb.length() == 0 ? "" : "&").append(param[0]).append('=')
					.append(encode ? EncoderUtil.encode(param[1]) : param[1] == null ? "" : param[1]);
		}
		return sb.toString();
	}
}
