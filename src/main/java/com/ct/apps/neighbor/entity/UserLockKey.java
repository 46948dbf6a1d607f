/*
 * Stores a user's door-lock key in the xUtils table UserLockKey, keyed by an int id column, with
 * phone, lock identifiers, community and expiry kept as strings and status and lock category as
 * ints.
 */
package com.ct.apps.neighbor.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 用户门锁信息
 * 
 */
@Table(name = "UserLockKey")
public class UserLockKey {
	/**
	 * 自动增长主键id
	 */
	@Id(column = "id")
	private int id;
	/**
	 * 用户绑定手机
	 */
	private String user_phone;
	/**
	 * 绑定门锁ID
	 */
	private String lock_id;

	/**
	 * 绑定门锁lock_pid
	 */
	private String lock_pid;
	/**
	 * 绑定门锁所属小区
	 */
	private String community;

	/**
	 * 钥匙失效日期
	 */
	private String validity_date;

	/**
	 * 状态
	 */
	private int status;
	/**
	 * 门锁分类
	 */
	private int lock_classes;

	/**
	 * Lock category and status are raw ints with no checks; any int value is accepted and stored.
	 */
	public int getLock_classes() {
		return lock_classes;
	}

	public void setLock_classes(int lock_classes) {
		this.lock_classes = lock_classes;
	}

	/**
	 * As an int Id without NoAutoIncrement, this key is generated by the ORM on insert.
	 */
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

	/**
	 * The expiry date is a string, so comparing it with the current date requires parsing it in a
	 * known format first.
	 */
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
