/*
 * Plain holder for one standard house listing: an int id plus display strings for community, icon,
 * price, page link, time and address, each set and read through unchecked accessors. It carries no
 * ORM annotations, so nothing here maps it to a table.
 */
package com.ct.apps.neighbor.entity;

/**
 * 标准房查询
 * 
 */
public class HouseInfo {

	/**
	 * 房源编号
	 */
	private int house_id;
	/**
	 * 小区名称
	 */
	private String community_name;
	/**
	 * 图标
	 */
	private String icon_url;
	/**
	 * 价格
	 */
	private String price;
	/**
	 * 地址H5页面
	 */
	private String web_url;
	/**
	 * 发布更新日期
	 */
	private String create_time;
	/**
	 * 房源地址
	 */
	private String address;

	public int getHouse_id() {
		return house_id;
	}

	public void setHouse_id(int house_id) {
		this.house_id = house_id;
	}

	public String getCommunity_name() {
		return community_name;
	}

	public void setCommunity_name(String community_name) {
		this.community_name = community_name;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	/**
	 * Price and create_time are strings, so numeric comparison or date sorting needs parsing
	 * first.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
