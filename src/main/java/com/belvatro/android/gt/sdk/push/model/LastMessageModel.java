/*
 * Holds the same six message fields as MessageModel but has only getters, so its fields can be
 * filled only by reflection such as ObjectMapper's binding.
 */
package com.belvatro.android.gt.sdk.push.model;

/**
 * 离线期间的消息
 */
public class LastMessageModel {

	private String _t;
	private String _c;
	private String _p;
	private String _tp;
	private String ext;
	private String _tid;

	public String get_t() {
		return _t;
	}

	public String get_c() {
		return _c;
	}

	public String get_p() {
		return _p;
	}

	public String get_tp() {
		return _tp;
	}

	public String getExt() {
		return ext;
	}

	public String get_tid() {
		return _tid;
	}
}
