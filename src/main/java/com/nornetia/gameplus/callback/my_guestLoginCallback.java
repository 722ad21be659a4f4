/*
 * Callback for one map whose data entry LoginActivityGuestLoginCallback decrypts before binding.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_guestLoginCallback {

	void callback(Map<?, ?> data);
}
