/*
 * Maps a merchant's id, name, phone, pictures and rating to the Merchant table. merchant_id is the
 * primary key with auto-increment off, so it must be set before saving.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 商家信息
 */
@Table(name = "Merchant")
public class Merchant {
	/** 商家ID */
	@Id(column = "merchant_id")
	@NoAutoIncrement
	private int merchant_id;
	/** 商家名称 */
	private String merchant_name;
	/** 商家电话 */
	private String merchant_phone;
	/** 商家图片，以;分隔 */
	private String picture_url;
	/** 评级(0-10) */
	private int level;

	public int getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(int merchant_id) {
		this.merchant_id = merchant_id;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getMerchant_phone() {
		return merchant_phone;
	}

	public void setMerchant_phone(String merchant_phone) {
		this.merchant_phone = merchant_phone;
	}

	/**
	 * Several picture addresses share one string joined by ';'.
	 */
	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Stores any int as given, so keeping the rating within 0 to 10 is left to the caller.
	 */
	public void setLevel(int level) {
		this.level = level;
	}
}
