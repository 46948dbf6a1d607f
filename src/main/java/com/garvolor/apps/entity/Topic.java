/*
 * Plain data holder for one neighbourhood topic: id, title, body text, icon and image addresses,
 * and whether the user follows it, each with a plain getter and setter.
 */
package com.garvolor.apps.entity;

/**
 * 邻里话题
 */
public class Topic {
	/** 话题ID */
	private String topic_id;
	/** 话题标题 */
	private String topic_title;
	/** 话题内容 */
	private String topic_content;
	/** 话题图标 */
	private String icon_url;
	/** 话题图片 */
	private String image_url;
	/** 是否关注 0：否 1：是 */
	private String is_focus_topic;

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getTopic_title() {
		return topic_title;
	}

	public void setTopic_title(String topic_title) {
		this.topic_title = topic_title;
	}

	public String getTopic_content() {
		return topic_content;
	}

	public void setTopic_content(String topic_content) {
		this.topic_content = topic_content;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	/**
	 * The follow flag is a String holding "0" or "1", per the field comment. Callers must
	 * therefore compare it with "1".equals(...) rather than treat it as a number or boolean.
	 */
	public String getIs_focus_topic() {
		return is_focus_topic;
	}

	public void setIs_focus_topic(String is_focus_topic) {
		this.is_focus_topic = is_focus_topic;
	}
}
