/*
 * Callback with code, message and map; LoginActivityAddSubAccountCallback treats a negative code
 * as failure.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_addSubAccountCallback {

	void callback(int code, String message, Map<?, ?> data);
}
