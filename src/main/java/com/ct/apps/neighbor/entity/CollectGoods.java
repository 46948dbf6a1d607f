/*
 * Plain data holder for a goods record stored through the xUtils ORM. The Table and Id annotations
 * map it to a table named CollectGoods keyed by collect_id, and every other field is read and
 * written only through unchecked getters and setters.
 */
package com.ct.apps.neighbor.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * The table name is fixed here, so renaming the class leaves the stored table name unchanged.
 */
@Table(name = "CollectGoods")
public class CollectGoods {

	/**
	 * Declared as an int Id with no NoAutoIncrement marker, so the ORM treats this column as the
	 * generated key.
	 */
	@Id(column = "collect_id")
	private int collect_id;// 自增Id
	private int user_id;// 用户Id
	private int goods_id;
	private String goods_name;
	private String goods_url;
	private String goods_icon;

	/**
	 * Both prices are doubles, so amounts such as 0.1 are held as binary approximations and can
	 * show rounding when added or compared.
	 */
	private double goods_now_price;
	private double goods_old_price;
	private int classes_id;
	private int level;
	private int merchant_id;
	/**
	 * is_store, is_wages and the counts below are plain ints with no range checks, so negative or
	 * out-of-range values are stored as given.
	 */
	private int is_store;
	private int sold_num;
	private int stock_num;
	private int is_wages;
	/**
	 * The only Date field in these entities; the other classes here keep their times as strings.
	 */
	private Date issue_time;
	private int community_id;
	private String intro;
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

	/**
	 * Returns the stored Date object itself, so a caller that changes it also changes this record.
	 */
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
