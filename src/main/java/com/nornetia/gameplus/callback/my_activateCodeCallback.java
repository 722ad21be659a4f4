/*
 * Callback with a code and a map whose code, message and data entries are read.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_activateCodeCallback {

	void callback(int code, Map<?, ?> data);
}
