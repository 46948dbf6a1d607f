/*
 * Maps a repair request to the Repairs table, keyed by repair_id with auto-increment off, so the
 * id is stored as set. It holds community and user ids, title, content, pictures joined into one
 * string, the assigned repairman's id, name and phone, a status code and four Dates: appointment
 * begin and end, finish time and creation time. Getters and setters store and return values as
 * given.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 报修信息
 */
@Table(name = "Repairs")
public class Repairs {
	/** 报修ID */
	@Id(column = "repair_id")
	@NoAutoIncrement
	private int repair_id;
	/** 小区ID */
	private int community_id;
	/** 用户ID */
	private int user_id;
	/** 报修标题 */
	private String repair_title;
	/** 报修内容 */
	private String repair_content;
	/** 报修图片，以;分隔 */
	private String picture_url;
	/** 维修人员ID */
	private int repairman_id;
	/** 维修人员姓名 */
	private String repairman_name;
	/** 维修人员电话 */
	private String repairman_phone;
	/** 报修状态 */
	private int status;
	/** 预约开始时间 */
	private Date begin_time;
	/** 预约结束时间 */
	private Date end_time;
	/** 完成时间 */
	private Date finish_time;
	/** 创建时间 */
	private Date create_time;

	public int getRepair_id() {
		return repair_id;
	}

	/**
	 * As the primary key without auto-increment, this must be set before the object is saved.
	 */
	public void setRepair_id(int repair_id) {
		this.repair_id = repair_id;
	}

	public int getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(int community_id) {
		this.community_id = community_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getRepair_title() {
		return repair_title;
	}

	public void setRepair_title(String repair_title) {
		this.repair_title = repair_title;
	}

	public String getRepair_content() {
		return repair_content;
	}

	public void setRepair_content(String repair_content) {
		this.repair_content = repair_content;
	}

	public String getPicture_url() {
		return picture_url;
	}

	/**
	 * Several picture addresses share one string joined by ';'; "a.jpg;b.jpg" gives two addresses.
	 */
	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	/**
	 * A new object reads repairman_id 0 and a null name and phone until these are set.
	 */
	public int getRepairman_id() {
		return repairman_id;
	}

	public void setRepairman_id(int repairman_id) {
		this.repairman_id = repairman_id;
	}

	public String getRepairman_name() {
		return repairman_name;
	}

	public void setRepairman_name(String repairman_name) {
		this.repairman_name = repairman_name;
	}

	public String getRepairman_phone() {
		return repairman_phone;
	}

	public void setRepairman_phone(String repairman_phone) {
		this.repairman_phone = repairman_phone;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * An unset status reads 0; no other values are defined here.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public Date getBegin_time() {
		return begin_time;
	}

	/**
	 * Begin and end form the appointment window; each Date is stored as given, so keeping begin
	 * before end is left to the caller.
	 */
	public void setBegin_time(Date begin_time) {
		this.begin_time = begin_time;
	}

	public Date getEnd_time() {
		return end_time;
	}

	public void setEnd_time(Date end_time) {
		this.end_time = end_time;
	}

	public Date getFinish_time() {
		return finish_time;
	}

	/**
	 * Reads null until set.
	 */
	public void setFinish_time(Date finish_time) {
		this.finish_time = finish_time;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}
}
