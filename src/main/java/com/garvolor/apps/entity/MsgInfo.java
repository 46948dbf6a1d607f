/*
 * Maps a notification to the MsgInfo table, keyed by msg_id with auto-increment off so the id is
 * stored as set, and holds the title, content, send time and a read flag.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 消息通知
 */
@Table(name = "MsgInfo")
public class MsgInfo {
	/** 消息ID */
	@Id(column = "msg_id")
	@NoAutoIncrement
	private int msg_id;
	/** 消息标题 */
	private String msg_title;
	/** 消息内容 */
	private String msg_content;
	/** 发送时间 */
	private Date create_time;
	/** 是否已读(本地标记) */
	private boolean read;

	public int getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	/**
	 * A new object starts with read false, so a message counts as unread until setRead(true) is
	 * called.
	 */
	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
