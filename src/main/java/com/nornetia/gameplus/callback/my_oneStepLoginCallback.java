/*
 * Single-method callback that receives one untyped map.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_oneStepLoginCallback {

	void callback(Map<?, ?> data);
}
