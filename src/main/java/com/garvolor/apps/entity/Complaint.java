/*
 * Maps one complaint to the Complaint table through xUtils annotations, keyed by complaint_id with
 * auto-increment turned off, so the stored id is whatever was set. It holds community and user
 * ids, a type code, the text, pictures joined into one string, the complainant's name and phone, a
 * status code, the handling result and the creation Date. Getters and setters store and return
 * values as given.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 投诉信息
 */
@Table(name = "Complaint")
public class Complaint {
	/** 投诉ID */
	@Id(column = "complaint_id")
	@NoAutoIncrement
	private int complaint_id;
	/** 小区ID */
	private int community_id;
	/** 用户ID */
	private int user_id;
	/** 投诉类型 */
	private int complaint_type;
	/** 投诉内容 */
	private String complaint_content;
	/** 投诉图片，以;分隔 */
	private String complaint_url;
	/** 投诉人姓名 */
	private String user_name;
	/** 投诉人电话 */
	private String user_phone;
	/** 处理状态 */
	private int status;
	/** 处理结果 */
	private String result;
	/** 投诉时间 */
	private Date create_time;

	public int getComplaint_id() {
		return complaint_id;
	}

	/**
	 * As the primary key without auto-increment, this must be set before the object is saved.
	 */
	public void setComplaint_id(int complaint_id) {
		this.complaint_id = complaint_id;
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

	/**
	 * An unset int reads 0, so a new Complaint reports type 0 and status 0 until they are set.
	 */
	public int getComplaint_type() {
		return complaint_type;
	}

	public void setComplaint_type(int complaint_type) {
		this.complaint_type = complaint_type;
	}

	public String getComplaint_content() {
		return complaint_content;
	}

	public void setComplaint_content(String complaint_content) {
		this.complaint_content = complaint_content;
	}

	/**
	 * Several picture addresses share one string joined by ';'; for example "a.jpg;b.jpg" split on
	 * ';' gives two addresses.
	 */
	public String getComplaint_url() {
		return complaint_url;
	}

	public void setComplaint_url(String complaint_url) {
		this.complaint_url = complaint_url;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Free text, separate from the numeric status.
	 */
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}
}
