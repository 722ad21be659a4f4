/*
 * Listener with separate fault and success methods; both carry an int result code and strings.
 */
package com.nornetia.gameplus.impl;

public interface HandshakeResultListener {

	void onFault(int resultCode, String message);

	/** countrycodeherenumber：JSON {"countrycodeherenumber": "+86-13800000000"} */
	void onSuccess(int resultCode, String guestid, String countrycodeherenumber);
}
