/*
 * Single-method callback handed a single untyped map.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_requestSmsCodeCallback {

	void callback(Map<?, ?> data);
}
