/*
 * A single callback method, onComplete, taking no arguments and returning nothing.
 */
package com.nornetia.gameplus.impl;

public interface Complete {

	void onComplete();
}
