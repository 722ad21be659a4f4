/*
 * Receives the outcome of GTPushConfig.init, including exception text.
 */
package com.belvatro.android.gt.sdk.push.api.callback;

public interface GLPushIdUpdateCB {

	/** 推送ID没有变化 */
	void onNoUpdate(String pushId);

	/** 新建或变化的推送ID */
	void onHasUpdate(String pushId);

	void onError(String msg);
}
