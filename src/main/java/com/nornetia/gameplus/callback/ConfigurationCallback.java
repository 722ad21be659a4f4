/*
 * Single-method callback receiving an int code, a message and one content string.
 */
package com.nornetia.gameplus.callback;

public interface ConfigurationCallback {

	void callback(int code, String message, String jsonContent);
}
