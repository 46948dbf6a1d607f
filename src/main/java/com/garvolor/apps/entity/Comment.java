/*
 * Holds one comment on a post as plain fields with getters and setters. Ids are strings and the
 * time is a Date. post_id ties the comment to its post, parent_id links it to the comment it
 * answers, and the from and to user fields name the writer and the person being replied to.
 */
package com.garvolor.apps.entity;

import java.util.Date;

/**
 * 帖子评论
 */
public class Comment {
	/** 评论ID */
	private String comment_id;
	/** 帖子ID */
	private String post_id;
	/** 父评论ID */
	private String parent_id;
	/** 评论内容 */
	private String content;
	/** 评论时间 */
	private Date create_time;
	/** 评论人ID */
	private String from_user_id;
	/** 评论人姓名 */
	private String from_user_name;
	/** 被回复人ID，-1：非回复 */
	private String to_user_id;
	/** 被回复人姓名 */
	private String to_user_name;
	/** 评论人头像 */
	private String user_icon;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

	/**
	 * An opaque string like the other ids; nothing here checks that it belongs to the same post.
	 */
	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	public String getFrom_user_id() {
		return from_user_id;
	}

	public void setFrom_user_id(String from_user_id) {
		this.from_user_id = from_user_id;
	}

	public String getFrom_user_name() {
		return from_user_name;
	}

	public void setFrom_user_name(String from_user_name) {
		this.from_user_name = from_user_name;
	}

	/**
	 * Compared as text, so the non-reply marker is the string "-1", not a number.
	 */
	public String getTo_user_id() {
		return to_user_id;
	}

	public void setTo_user_id(String to_user_id) {
		this.to_user_id = to_user_id;
	}

	public String getTo_user_name() {
		return to_user_name;
	}

	public void setTo_user_name(String to_user_name) {
		this.to_user_name = to_user_name;
	}

	/**
	 * The avatar belongs to the commenter, not to the user being replied to.
	 */
	public String getUser_icon() {
		return user_icon;
	}

	public void setUser_icon(String user_icon) {
		this.user_icon = user_icon;
	}
}
