/*
 * Account-list row extending GeneralModel with a row type, selection flag, user id, ticket, sub
 * id, sub name and phone. The seven-argument constructor sets every field, while the setters cover
 * type, selection, sub id and sub name.
 */
package com.nornetia.gameplus.model;

/**
 * 子账号：type 1 主账号，2 子账号，3 "添加子账号"一行
 */
public class SubLoginInfoModel extends GeneralModel {

	private int type;
	private boolean isSelected;
	private String userid;
	private String ticket;
	private String subid;
	private String subname;
	private String phone;

	public SubLoginInfoModel() {
	}

	public SubLoginInfoModel(int type, boolean isSelected, String userid, String ticket, String subid,
			String subname, String phone) {
		this.type = type;
		this.isSelected = isSelected;
		this.userid = userid;
		this.ticket = ticket;
		this.subid = subid;
		this.subname = subname;
		this.phone = phone;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getSubid() {
		return subid;
	}

	public void setSubid(String subid) {
		this.subid = subid;
	}

	/**
	 * SortByName orders rows by this value, and Util.CheckLastLoginSubName matches it against the
	 * saved name.
	 */
	public String getSubname() {
		return subname;
	}

	public void setSubname(String subname) {
		this.subname = subname;
	}
}
