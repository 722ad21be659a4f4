/*
 * Two-method listener receiving a GHomeInfo on success or on fault.
 */
package com.nornetia.gameplus.impl;

public interface GetTicketResultListener {

	void onFault(GHomeInfo info);

	void onSuccess(GHomeInfo info);
}
