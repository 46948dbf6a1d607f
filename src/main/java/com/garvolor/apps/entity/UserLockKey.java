/*
 * Bean for one door-access key a user holds, which xUtils stores in the UserLockKey table with id
 * as the key column. The holder, lock, parent lock and community are kept as strings. The validity
 * date is a string too, so nothing here compares or parses it.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/** 
 * @Title: UserLockKey.java
 * @Description: 用户小区门禁钥匙信息
 */
@Table(name="UserLockKey")
public class UserLockKey {
	/**
	 * 数据库编号唯一标示
	 */
	@Id(column = "id")
	private int id;
	/**
	 * 用户账号
	 */
	private String user_phone;
	/**
	 * 門禁id
	 */
	private String lock_id;
	/**
	 * 門禁父id
	 */
	private String lock_pid;
	/**
	 * 小区
	 */
	private String community;
	/**
	 * 有效期
	 */
	private String validity_date;
	
	/**
	 * status and lock_classes are plain ints whose values this class does not define or check.
	 */
	private int status;
	
	private int lock_classes;

	public int getLock_classes() {
		return lock_classes;
	}

	public void setLock_classes(int lock_classes) {
		this.lock_classes = lock_classes;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUser_phone() {
		return user_phone;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	public String getLock_id() {
		return lock_id;
	}

	public void setLock_id(String lock_id) {
		this.lock_id = lock_id;
	}

	public String getLock_pid() {
		return lock_pid;
	}

	public void setLock_pid(String lock_pid) {
		this.lock_pid = lock_pid;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getValidity_date() {
		return validity_date;
	}

	public void setValidity_date(String validity_date) {
		this.validity_date = validity_date;
	}
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	

	
}
