/*
 * Single-method callback that receives one untyped map.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_registerCallback {

	void callback(Map<?, ?> data);
}
