/*
 * Callback contract with three outcomes: a fault with a message, a success with parameters, or a
 * GHomeInfo.
 */
package com.nornetia.gameplus.impl;

import java.util.Map;

public interface ResultListener {

	void onFault(int code, String message);

	void onSuccess(int code, Map params);

	void onGHomeResult(int errorCode, GHomeInfo info);
}
