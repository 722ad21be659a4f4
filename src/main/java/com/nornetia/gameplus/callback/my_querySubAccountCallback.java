/*
 * Callback with an int code, a message and an untyped map.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_querySubAccountCallback {

	void callback(int code, String message, Map<?, ?> data);
}
