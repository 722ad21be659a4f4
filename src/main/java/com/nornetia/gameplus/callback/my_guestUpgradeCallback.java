/*
 * Callback with a code, a string and a map carrying a message entry.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_guestUpgradeCallback {

	void callback(int code, String message, Map<?, ?> data);
}
