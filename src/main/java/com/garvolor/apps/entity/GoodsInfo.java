/*
 * Holds one goods record that the xUtils database layer maps to the GoodsInfo table and that Java
 * serialization can write out whole. Each field is reached only through a plain getter and setter
 * pair that does no checking, so any value is kept exactly as given, including null strings.
 * Nothing ties one field to another.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;

/**
 * 商品对象
 * 
 */

@Table(name = "GoodsInfo")
public class GoodsInfo implements Serializable {
	/**
	 * Fixed so serialized copies stay readable after fields change; changing this value makes
	 * earlier serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 571742417585107723L;
	/**
	 * The key comes from the caller rather than the database. Set it before saving, because two
	 * objects with the same goods_id map to the same row.
	 */
	@Id(column = "goods_id")
	@NoAutoIncrement
	private int goods_id;
	private String goods_name;
	private String goods_url;
	private String goods_icon;
	/**
	 * Both prices are doubles, so sums can pick up binary rounding error: 0.1 + 0.2 gives
	 * 0.30000000000000004 rather than 0.3. Round totals before showing or comparing them.
	 */
	private double goods_now_price;
	private double goods_old_price;
	private int classes_id;
	private int level;
	private int merchant_id;
	/**
	 * This is an int rather than a boolean, and the shown code places no limit on which numbers it
	 * may hold.
	 */
	private int is_store;
	private int sold_num;
	private int stock_num;
	private int is_wages;
	private Date issue_time;
	private int community_id;
	private String intro;
	/**
	 * The setter accepts any int, including zero or a negative number.
	 */
	private int num;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_url() {
		return goods_url;
	}

	public void setGoods_url(String goods_url) {
		this.goods_url = goods_url;
	}

	public String getGoods_icon() {
		return goods_icon;
	}

	public void setGoods_icon(String goods_icon) {
		this.goods_icon = goods_icon;
	}

	public double getGoods_now_price() {
		return goods_now_price;
	}

	public void setGoods_now_price(double goods_now_price) {
		this.goods_now_price = goods_now_price;
	}

	public double getGoods_old_price() {
		return goods_old_price;
	}

	public void setGoods_old_price(double goods_old_price) {
		// Nothing here requires the old price to be at least the current price. Code that shows a
		// discount has to deal with the case where it is lower.
		this.goods_old_price = goods_old_price;
	}

	public int getClasses_id() {
		return classes_id;
	}

	public void setClasses_id(int classes_id) {
		this.classes_id = classes_id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(int merchant_id) {
		this.merchant_id = merchant_id;
	}

	public int getIs_store() {
		return is_store;
	}

	public void setIs_store(int is_store) {
		this.is_store = is_store;
	}

	public int getSold_num() {
		return sold_num;
	}

	public void setSold_num(int sold_num) {
		this.sold_num = sold_num;
	}

	public int getStock_num() {
		return stock_num;
	}

	public void setStock_num(int stock_num) {
		this.stock_num = stock_num;
	}

	public int getIs_wages() {
		return is_wages;
	}

	public void setIs_wages(int is_wages) {
		this.is_wages = is_wages;
	}

	public Date getIssue_time() {
		return issue_time;
	}

	/**
	 * The Date is kept by reference, not copied. Changing the Date passed in, or the one
	 * getIssue_time returns, afterwards changes this object's value too.
	 */
	public void setIssue_time(Date issue_time) {
		this.issue_time = issue_time;
	}

	public int getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(int community_id) {
		this.community_id = community_id;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}
}
