/*
 * Links a user id to the open id of a third-party login account. It is stored in the xUtils table
 * UserLoginOther with the user id as a caller-assigned key, so each user holds at most one such
 * open id.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 第三方登录信息
 */
@Table(name = "UserLoginOther")
public class UserLoginOther {
	/** 用户ID */
	@Id(column = "user_id")
	@NoAutoIncrement
	private String user_id;
	/** 第三方账号openid */
	private String open_id;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getOpen_id() {
		return open_id;
	}

	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}
}
