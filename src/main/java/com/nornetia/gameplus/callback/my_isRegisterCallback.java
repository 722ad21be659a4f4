/*
 * Callback handed one map, possibly null, with code, message and data entries.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_isRegisterCallback {

	void callback(Map<?, ?> data);
}
