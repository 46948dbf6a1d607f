/*
 * Holds one member's authentication record (user id, name, phone and status), all stored as
 * strings and exposed through plain getters and setters.
 */
package com.garvolor.apps.entity;

/**
 * 认证成员信息
 */
public class Authentication {
	/** 用户ID */
	private String user_id;
	/** 用户姓名 */
	private String user_name;
	/** 用户电话 */
	private String user_phone;
	/** 认证状态 0：待认证 1：已认证 2：未通过 */
	private String user_status;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_phone() {
		return user_phone;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	/**
	 * The status is text, so callers compare it against "0", "1" or "2" as strings rather than as
	 * numbers.
	 */
	public String getUser_status() {
		return user_status;
	}

	public void setUser_status(String user_status) {
		this.user_status = user_status;
	}
}
