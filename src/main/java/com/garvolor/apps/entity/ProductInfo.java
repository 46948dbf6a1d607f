/*
 * Holds one product, mapped by xUtils to the ProductInfo table and Serializable so it can be
 * written through Java serialization. Besides catalogue data such as name, category, store,
 * images, text, URL, unit, spec, brand, origin, return flag and creation time, it keeps three int
 * prices, stock and sold counts, a sale start and end time, and notes and store_name.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;

/**
 * 商品信息实体类
 *
 */
@Table(name="ProductInfo")
public class ProductInfo implements Serializable{

	/**
	 * Fixed, so serialized instances stay loadable while the fields stay compatible; changing it
	 * makes forms written earlier fail to load.
	 */
	private static final long serialVersionUID = 571742417585107723L;
	private String notes; // 备注，用户填写订单时留言
	private String store_name; // 所属商家名
	
	@Id(column="product_id")
	@NoAutoIncrement
	private int product_id; // '产品ID'
	
	private String product_name; // '产品名称',
	
	private int classes_id; // '分类ID',
	
	private int store_id; // '商家ID',
	
	private String product_icon; // '默认图片',
	
	private String product_image; // '图片地址',
	
	private String product_text; // '图文详情',
	
	private String product_url; // '链接地址'
	
	private String unit; // '单位',
	
	private String unit_spec; // '规格',
	
	private String brand; // '品牌',
	
	private String place; // '产地',
	
	/**
	 * An int flag, not a boolean, which reads 0 until set.
	 */
	private int is_return; // '是否可以退货',
	
	private Date create_time; // '创建时间',
	
	/**
	 * All three prices are ints with no unit given here, while CollectGoods uses doubles;
	 * real_price is a separate field and is not computed here from product_price or
	 * discount_price.
	 */
	private int product_price; // '出售价',
	
	private int discount_price; // '折扣价',
	
	private int real_price; // '用户实际的购买价格',
	
	/**
	 * stock_num and sell_num are independent ints, and nothing here keeps them consistent or
	 * non-negative.
	 */
	private int stock_num; // '库存数量',
	
	private int sell_num; // '售出数量',
	
	/**
	 * sell_time and sell_end_time are Dates that stay null until set, and nothing here checks
	 * their order.
	 */
	private Date sell_time; // '抢购开始时间',
	private Date sell_end_time; // '抢购结束时间'

	public int getReal_price() {
		return real_price;
	}

	public void setReal_price(int real_price) {
		this.real_price = real_price;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getNotes() {
		return notes;
	}


	public void setNotes(String notes) {
		this.notes = notes;
	}


	public int getProduct_id() {
		return product_id;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public int getClasses_id() {
		return classes_id;
	}

	public void setClasses_id(int classes_id) {
		this.classes_id = classes_id;
	}

	public int getStore_id() {
		return store_id;
	}

	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}

	public String getProduct_icon() {
		return product_icon;
	}

	public void setProduct_icon(String product_icon) {
		this.product_icon = product_icon;
	}

	public String getProduct_image() {
		return product_image;
	}

	public void setProduct_image(String product_image) {
		this.product_image = product_image;
	}

	public String getProduct_text() {
		return product_text;
	}

	public void setProduct_text(String product_text) {
		this.product_text = product_text;
	}

	public String getProduct_url() {
		return product_url;
	}

	public void setProduct_url(String product_url) {
		this.product_url = product_url;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnit_spec() {
		return unit_spec;
	}

	public void setUnit_spec(String unit_spec) {
		this.unit_spec = unit_spec;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public int getIs_return() {
		return is_return;
	}

	public void setIs_return(int is_return) {
		this.is_return = is_return;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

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

	public int getStock_num() {
		return stock_num;
	}

	public void setStock_num(int stock_num) {
		this.stock_num = stock_num;
	}

	public int getSell_num() {
		return sell_num;
	}

	public void setSell_num(int sell_num) {
		this.sell_num = sell_num;
	}

	public Date getSell_time() {
		return sell_time;
	}

	public void setSell_time(Date sell_time) {
		this.sell_time = sell_time;
	}

	public Date getSell_end_time() {
		return sell_end_time;
	}

	public void setSell_end_time(Date sell_end_time) {
		this.sell_end_time = sell_end_time;
	}
	
}
