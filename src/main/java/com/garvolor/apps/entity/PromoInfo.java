/*
 * Holds one promotion: its id, the product id as a string, the name, icon, price in fen and an end
 * Date, through plain getters and setters.
 */
package com.garvolor.apps.entity;

import java.util.Date;

/**
 * 促销信息
 */
public class PromoInfo {
	/** 促销ID */
	private int promo_id;
	/** 商品ID */
	private String product_id;
	/** 促销名称 */
	private String promo_name;
	/** 商品图标 */
	private String product_icon;
	/** 促销价格(单位：分) */
	private int price;
	/** 促销截止时间 */
	private Date end_time;

	public int getPromo_id() {
		return promo_id;
	}

	public void setPromo_id(int promo_id) {
		this.promo_id = promo_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getPromo_name() {
		return promo_name;
	}

	public void setPromo_name(String promo_name) {
		this.promo_name = promo_name;
	}

	public String getProduct_icon() {
		return product_icon;
	}

	public void setProduct_icon(String product_icon) {
		this.product_icon = product_icon;
	}

	/**
	 * Price in fen, for example 990 shows as 9.90 yuan after division by 100.0.
	 */
	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	/**
	 * Reads null until set, so checks of whether the promotion has ended need a null check first.
	 */
	public Date getEnd_time() {
		return end_time;
	}

	public void setEnd_time(Date end_time) {
		this.end_time = end_time;
	}
}
