/*
 * Profile of a user kept in the local xUtils table UserInfo, keyed by a user id string rather than
 * a generated number. It holds name, phone, avatar address, sex, verification status, registration
 * channel and birthday, each behind a plain getter and setter.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 用户信息
 */
@Table(name = "UserInfo")
public class UserInfo {
	/** 用户ID */
	@Id(column = "user_id")
	@NoAutoIncrement
	private String user_id;
	/** 用户姓名 */
	private String user_name;
	/** 手机号 */
	private String user_phone;
	/** 头像地址 */
	private String user_icon;
	/** 性别 1：男 0：女 */
	private int user_sex;
	/** 认证状态 0：未认证 */
	private int user_status;
	/** 注册类型 1：手机 2：QQ 3：微信 */
	private int reg_type;
	/** 生日 */
	private Date user_birthday;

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

	public String getUser_icon() {
		return user_icon;
	}

	public void setUser_icon(String user_icon) {
		this.user_icon = user_icon;
	}

	/**
	 * Sex, status and registration type are int codes (sex 1 male, 0 female; status 0 unverified;
	 * registration 1 phone, 2 QQ, 3 WeChat). An int field that was never set reads 0, which for
	 * sex means female.
	 */
	public int getUser_sex() {
		return user_sex;
	}

	public void setUser_sex(int user_sex) {
		this.user_sex = user_sex;
	}

	public int getUser_status() {
		return user_status;
	}

	public void setUser_status(int user_status) {
		this.user_status = user_status;
	}

	public int getReg_type() {
		return reg_type;
	}

	public void setReg_type(int reg_type) {
		this.reg_type = reg_type;
	}

	public Date getUser_birthday() {
		return user_birthday;
	}

	public void setUser_birthday(Date user_birthday) {
		this.user_birthday = user_birthday;
	}
}
