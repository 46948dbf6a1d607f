/*
 * Stores a notice in the xUtils table NoticeInfo, keyed by notice_id, with title, content, status
 * and times held as strings.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 通知消息
 * 
 */
@Table(name = "NoticeInfo")
public class NoticeInfo {
	/**
	 * NoAutoIncrement means the ORM does not generate this key, so notice_id must be set before
	 * saving; two notices with the same id collide on the key.
	 */
	@Id(column = "notice_id")
	@NoAutoIncrement
	private int notice_id;
	/**
	 * Status is a string here, unlike the int status in UserLockKey, so comparisons must match its
	 * exact text.
	 */
	private String status;
	private int community_id;// 小区ID
	private String notice_title;
	private String notice_content;
	/**
	 * issue_time and lose_time are strings; no ordering or expiry check happens in this class.
	 */
	private String issue_time;
	private String lose_time;

	public int getNotice_id() {
		return notice_id;
	}

	public void setNotice_id(int notice_id) {
		this.notice_id = notice_id;
	}

	public int getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(int community_id) {
		this.community_id = community_id;
	}

	public String getNotice_title() {
		return notice_title;
	}

	public void setNotice_title(String notice_title) {
		this.notice_title = notice_title;
	}

	public String getNotice_content() {
		return notice_content;
	}

	public void setNotice_content(String notice_content) {
		this.notice_content = notice_content;
	}

	public String getIssue_time() {
		return issue_time;
	}

	public void setIssue_time(String issue_time) {
		this.issue_time = issue_time;
	}

	public String getLose_time() {
		return lose_time;
	}

	public void setLose_time(String lose_time) {
		this.lose_time = lose_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
