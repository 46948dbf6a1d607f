/*
 * Holds one advertisement row, mapped by xUtils annotations to the AdInfo table, with a getter and
 * setter for each field. Besides a title and image and web URLs, it carries a type code, a
 * community id, the id, title, content and pictures of a topic, and a product id.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 广告信息实体类
 *
 */
@Table(name="AdInfo")
public class AdInfo {

	@Id(column="ad_id")
	@NoAutoIncrement
	private int ad_id;
	/**
	 * Unset int fields read 0 and unset String fields read null, because no defaults are given
	 * here.
	 */
	private int community_id;
	private String ad_title;
	private String image_url;
	private String web_url;
	private int ad_type;
	/**
	 * topics_id and product_id are Strings, unlike the int ad_id and community_id.
	 */
	private String topics_id;
	private String topics_title;
	private String topics_content;
	private String topics_icon;
	private String topics_image;
	private String topics_thumb;
	private String product_id;
	
	public int getAd_id() {
		return ad_id;
	}
	public void setAd_id(int ad_id) {
		this.ad_id = ad_id;
	}
	public int getCommunity_id() {
		return community_id;
	}
	public void setCommunity_id(int community_id) {
		this.community_id = community_id;
	}
	public String getAd_title() {
		return ad_title;
	}
	public void setAd_title(String ad_title) {
		this.ad_title = ad_title;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getWeb_url() {
		return web_url;
	}
	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}
	public int getAd_type() {
		return ad_type;
	}
	public void setAd_type(int ad_type) {
		this.ad_type = ad_type;
	}
	public String getTopics_id() {
		return topics_id;
	}
	public void setTopics_id(String topics_id) {
		this.topics_id = topics_id;
	}
	public String getTopics_title() {
		return topics_title;
	}
	public void setTopics_title(String topics_title) {
		this.topics_title = topics_title;
	}
	public String getTopics_content() {
		return topics_content;
	}
	public void setTopics_content(String topics_content) {
		this.topics_content = topics_content;
	}
	public String getTopics_icon() {
		return topics_icon;
	}
	public void setTopics_icon(String topics_icon) {
		this.topics_icon = topics_icon;
	}
	public String getTopics_image() {
		return topics_image;
	}
	public void setTopics_image(String topics_image) {
		this.topics_image = topics_image;
	}
	public String getTopics_thumb() {
		return topics_thumb;
	}
	public void setTopics_thumb(String topics_thumb) {
		this.topics_thumb = topics_thumb;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	
}
