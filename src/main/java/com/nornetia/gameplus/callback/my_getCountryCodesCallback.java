/*
 * Callback handed one map, possibly null, holding code, message and data entries.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_getCountryCodesCallback {

	void callback(Map<?, ?> data);
}
