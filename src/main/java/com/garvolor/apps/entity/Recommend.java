/*
 * Holds one recommended product entry, mapped by xUtils to the Recommend table, with a product id,
 * icon, name, three int prices, an id and a community id, each with a getter and setter. Unlike
 * the other annotated entities here, no field carries @Id.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 推荐列表的实体类
 */
@Table(name="Recommend")
public class Recommend {
	
	private int product_id; // '商品ID'
	private String product_icon; // '商品图片'
	private String product_name;
	/**
	 * The same three int price fields as ProductInfo, and nothing here enforces any relation
	 * between them.
	 */
	private int discount_price;
	private int product_price;
	private int real_price;
	/**
	 * Separate from product_id, and both read 0 until set.
	 */
	private int id;
	private int community_id;
	
	
	public int getProduct_price() {
		return product_price;
	}
	public void setProduct_price(int product_price) {
		this.product_price = product_price;
	}
	public int getDiscount_price() {
		return discount_price;
	}
	public void setDiscount_price(int discount_price) {
		this.discount_price = discount_price;
	}
	public int getReal_price() {
		return real_price;
	}
	public void setReal_price(int real_price) {
		this.real_price = real_price;
	}
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getProduct_id() {
		return product_id;
	}
	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}
	public int getCommunity_id() {
		return community_id;
	}
	public void setCommunity_id(int community_id) {
		this.community_id = community_id;
	}
	public String getProduct_icon() {
		return product_icon;
	}
	public void setProduct_icon(String product_icon) {
		this.product_icon = product_icon;
	}
	
	
}
