/*
 * Holds one neighbourhood post as plain fields with getters and setters: post and topic, author,
 * text, time, pictures, community and the viewer's like, collect and pin flags. Counts and flags
 * are kept as strings. Pictures appear twice, as the image_url string joined by ';' and as the
 * post_images array split from it. The two are set separately, so code that changes image_url must
 * also set post_images.
 */
package com.garvolor.apps.entity;

import java.util.Date;

/**
 * 邻里帖子信息
 */
public class NeighborInfo {
	/** 帖子ID */
	private String post_id;
	/** 话题ID */
	private String topic_id;
	/** 话题标题 */
	private String topic_title;
	/** 发帖人ID */
	private String user_id;
	/** 发帖人姓名 */
	private String user_name;
	/** 发帖人头像 */
	private String user_icon;
	/** 内容 */
	private String content;
	/** 发帖时间 */
	private Date create_time;
	/** 图片地址，以;分隔 */
	private String image_url;
	/** 小区ID */
	private String community_id;
	/** 点赞数 */
	private String praise_num;
	/** 评论数 */
	private String comment_num;
	/** 是否点赞 0：否 1：是 */
	private String is_praise;
	/** 是否收藏 0：否 1：是 */
	private String is_collect;
	/** 是否置顶 1：是 */
	private String is_top;
	/** 由image_url拆分的图片地址 */
	private String[] post_images;

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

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

	public String getUser_icon() {
		return user_icon;
	}

	public void setUser_icon(String user_icon) {
		this.user_icon = user_icon;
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

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		// Does not touch post_images; for "a.jpg;b.jpg" the array is expected to hold two entries
		// once it is set.
		this.image_url = image_url;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	/**
	 * Counts are text, for example "12", so arithmetic needs Integer.parseInt first, which throws
	 * NumberFormatException on non-digit text.
	 */
	public String getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(String praise_num) {
		this.praise_num = praise_num;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	/**
	 * Flags compare as text: "1" means yes and "0" means no; is_top defines only "1".
	 */
	public String getIs_praise() {
		return is_praise;
	}

	public void setIs_praise(String is_praise) {
		this.is_praise = is_praise;
	}

	public String getIs_collect() {
		return is_collect;
	}

	public void setIs_collect(String is_collect) {
		this.is_collect = is_collect;
	}

	public String getIs_top() {
		return is_top;
	}

	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}

	/**
	 * Returns the stored array itself, so element changes made through it show in this object.
	 */
	public String[] getPost_images() {
		return post_images;
	}

	public void setPost_images(String[] post_images) {
		this.post_images = post_images;
	}
}
