/*
 * Holds one saved-goods entry, mapped by xUtils to the CollectGoods table, with a getter and
 * setter for each field. Besides the ids of the entry, goods, user, category, merchant and
 * community, it stores the goods' name, icon URL, two prices, sold and stock counts, flags,
 * listing time and intro, plus goods_url and num.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 收藏商品实体类
 *
 */
@Table(name="CollectGoods")
public class CollectGoods {
	
	@Id(column="collect_id")
	private int collect_id;	// '收藏ID',
	private int goods_id;	// '商品ID',
	private String goods_name;	// '商品名称',
	private int user_id;	// '用户ID',
	private String goods_icon;	// '图片地址',
	/**
	 * Prices are doubles here, while ProductInfo and Recommend keep their prices as ints.
	 */
	private double goods_now_price;	// '抢购价'
	private double goods_old_price;	// '原价'
	private int classes_id;	// '分类ID',
	private int level;	// '属于的分类级别',
	private int merchant_id;	// '商家ID',
	/**
	 * is_store and is_wages are int flags, not booleans, and read 0 until set.
	 */
	private int is_store;	// '是否为超市',
	private int sold_num;	// '已售数量',
	private int stock_num;	// '库存数量',
	private int is_wages;	// '是否可以工资',
	/**
	 * A Date, unlike the String create_time in HouseInfo, and null until set.
	 */
	private Date issue_time;	// '上架时间',
	private int community_id;	// '小区ID',
	private String intro;	// '商品简介'
	/**
	 * goods_url and goods_icon are plain Strings, null until set.
	 */
	private String goods_url;
	private int num;
	
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public int getCollect_id() {
		return collect_id;
	}
	public void setCollect_id(int collect_id) {
		this.collect_id = collect_id;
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
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	
}
