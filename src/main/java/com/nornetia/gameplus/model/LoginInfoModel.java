/*
 * Login reply data extending GeneralModel. It adds user id, ticket, autokey, phone, guest id,
 * sub-account name and id, and two flags, exposed through plain accessors that neither validate
 * nor copy.
 */
package com.nornetia.gameplus.model;

/**
 * 登录信息
 */
public class LoginInfoModel extends GeneralModel {

	private String userid;
	private String ticket;
	private String autokey;
	private String phone;
	private String guestid;
	private String subName;
	private String subId;
	/**
	 * Both boolean flags start false, and the strings start null, until a setter runs.
	 */
	private boolean isGuest;
	private boolean islogin;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getAutokey() {
		return autokey;
	}

	public void setAutokey(String autokey) {
		this.autokey = autokey;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getGuestid() {
		return guestid;
	}

	public void setGuestid(String guestid) {
		this.guestid = guestid;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public boolean isGuest() {
		return isGuest;
	}

	public void setIsGuest(boolean isGuest) {
		this.isGuest = isGuest;
	}

	public void setIslogin(boolean islogin) {
		this.islogin = islogin;
	}
}
