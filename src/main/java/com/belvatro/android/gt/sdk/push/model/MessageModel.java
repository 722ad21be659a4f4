/*
 * A push message passed between components as the serializable "PUSH_MESSAGE" extra and stored as
 * one line of JSON. The serializ and deserialize round trip carries the six underscore-style
 * fields and ext. It leaves out messageid and rq_t: deserialize sets messageid to "" and leaves
 * rq_t at 0.
 */
package com.belvatro.android.gt.sdk.push.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 推送消息：_t 标题，_c 内容（类型 3 为图片地址），_p 目标包名，_tp 类型，ext 扩展 JSON，_tid 消息ID
 */
public class MessageModel implements Serializable {

	/**
	 * A fixed ID keeps Java serialization from deriving one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String messageid;
	private String _t;
	private String _c;
	private String _p;
	private String _tp;
	private String ext;
	private String _tid;
	/**
	 * There is no setter, so only reflection such as ObjectMapper fills it; otherwise it stays 0.
	 */
	private int rq_t;

	public MessageModel() {
	}

	public MessageModel(String messageid, String t, String c, String p, String tp, String ext, String tid) {
		this.messageid = messageid;
		this._t = t;
		this._c = c;
		this._p = p;
		this._tp = tp;
		this.ext = ext;
		this._tid = tid;
	}

	/** 通知的ID与条数按目标包名和类型归组 */
	public String getSaveKey() {
		// _p "com.a.b" with _tp "4" gives "com.a.b_4". A null part becomes the text "null", as in
		// "null_4".
		return _p + "_" + _tp;
	}

	/** 一行文本，作为存储的条目和相等的依据 */
	public String serializ() {
		try {
			// Putting a null value omits that key. deserialize reads absent keys back as null
			// through optString(key, null).
			return new JSONObject().put("_t", _t).put("_c", _c).put("_p", _p).put("_tp", _tp).put("ext", ext)
					.put("_tid", _tid).toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static MessageModel deserialize(String text) {
		try {
			JSONObject json = new JSONObject(text);
			return new MessageModel("", json.optString("_t", null), json.optString("_c", null),
					json.optString("_p", null), json.optString("_tp", null), json.optString("ext", null),
					json.optString("_tid", null));
		} catch (Exception e) {
			return null;
		}
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String get_t() {
		return _t;
	}

	public void set_t(String t) {
		this._t = t;
	}

	public String get_c() {
		return _c;
	}

	public void set_c(String c) {
		this._c = c;
	}

	public String get_p() {
		return _p;
	}

	public void set_p(String p) {
		this._p = p;
	}

	public String get_tp() {
		return _tp;
	}

	public void set_tp(String tp) {
		this._tp = tp;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String get_tid() {
		return _tid;
	}

	public void set_tid(String tid) {
		this._tid = tid;
	}

	public int getRq_t() {
		return rq_t;
	}
}
