/*
 * Workflow result callbacks: a per-step failure, a success with account details, or a received SMS
 * code.
 */
package com.nornetia.gameplus.impl;

public interface WorkflowListener {

	void onFailure(int step, String message);

	void onSuccess(int step, int operation, String phoneNum, String countrycodeherenumber, String guestid);

	void onSetCode(String smsCode);
}
