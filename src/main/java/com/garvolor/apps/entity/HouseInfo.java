/*
 * Holds one second-hand sale or rental listing, with an id, community name, cover URL, price,
 * detail link, posting time and address, each with a getter and setter. It has no @Table
 * annotation, and price and create_time are Strings, so nothing here parses numbers or dates.
 */
package com.garvolor.apps.entity;

/**
 * 二手房租房实体类
 *
 */
public class HouseInfo {
	
	/**
	 * The only int field, so it reads 0 until set.
	 */
	private int house_id; // '二手房租房ID',
    private String community_name; // '小区名',
    private String icon_url; // '封面',
    private String price;
    private String web_url; // '详情链接',
    private String create_time; // 发布时间
    private String address; // '地址',
    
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
