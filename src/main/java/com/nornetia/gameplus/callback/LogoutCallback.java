/*
 * Callback with code, message and map; LoginActivityCloseLogoutCallback and
 * LoginActivityBackKeyLogoutCallback ignore all three.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface LogoutCallback {

	void callback(int code, String message, Map<String, String> data);
}
