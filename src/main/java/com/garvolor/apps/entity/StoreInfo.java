/*
 * Plain data holder for one store: id, name, address, phone, icon and image addresses, and opening
 * hours, each reached through a matching getter and setter that does no checking or conversion.
 */
package com.garvolor.apps.entity;

/**
 * 商家信息
 */
public class StoreInfo {
	/** 商家ID */
	private int store_id;
	/** 商家名称 */
	private String store_name;
	/** 商家地址 */
	private String store_addr;
	/** 商家电话 */
	private String store_phone;
	/** 商家图标 */
	private String icon_url;
	/** 商家图片，以;分隔 */
	private String image_url;
	/** 营业开始时间 HH:mm:ss */
	private String business_begin_time;
	/** 营业结束时间 HH:mm:ss */
	private String business_end_time;

	public int getStore_id() {
		return store_id;
	}

	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getStore_addr() {
		return store_addr;
	}

	public void setStore_addr(String store_addr) {
		this.store_addr = store_addr;
	}

	public String getStore_phone() {
		return store_phone;
	}

	public void setStore_phone(String store_phone) {
		this.store_phone = store_phone;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	/**
	 * Returns all image addresses as the single semicolon-separated string that was stored. No
	 * splitting happens here, so each caller must split on ";" itself.
	 */
	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	/**
	 * The hours are kept as HH:mm:ss text rather than as a time type, so a caller that needs a
	 * time value must parse it with that pattern, for example with CommonUtil.StrToDate(str,
	 * "HH:mm:ss").
	 */
	public String getBusiness_begin_time() {
		return business_begin_time;
	}

	public void setBusiness_begin_time(String business_begin_time) {
		this.business_begin_time = business_begin_time;
	}

	public String getBusiness_end_time() {
		return business_end_time;
	}

	public void setBusiness_end_time(String business_end_time) {
		this.business_end_time = business_end_time;
	}
}
