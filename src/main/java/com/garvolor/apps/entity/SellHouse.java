/*
 * Maps a house-for-sale listing to the SellHouse table and implements Serializable so a whole
 * listing can be written to an object stream. It is keyed by house_id with auto-increment off, so
 * the id is stored as set. It holds title, address, community, description, a cover image and a
 * picture group, contact name and phone, creation time, price in units of ten thousand, area in
 * square metres, room counts, a rental status code and the floor position. Getters and setters
 * store values as given.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;

/**
 * 售房信息
 */
@Table(name = "SellHouse")
public class SellHouse implements Serializable {
	/**
	 * Deserialization compares this id; keeping it fixed lets data saved earlier load after
	 * compatible field changes, and changing it makes that data fail to read.
	 */
	private static final long serialVersionUID = 1L;

	/** 售房id */
	@Id(column = "house_id")
	@NoAutoIncrement
	private int house_id;
	/** 标题 */
	private String title;
	/** 地址 */
	private String address;
	/** 小区名称 */
	private String community_name;
	/** 描述 */
	private String content;
	/** 封面图片 */
	private String icon_url;
	/** 图片组，以;分隔 */
	private String picture_url;
	/** 发布人姓名 */
	private String contact_user;
	/** 发布人电话 */
	private String contact_phone;
	/** 创建日期 */
	private Date create_time;
	/** 售价(单位：万) */
	private double amount_price;
	/** 建筑面积(单位：平方米) */
	private double build_area;
	/** 卧室数量 */
	private int room_num;
	/** 客厅数量 */
	private int hall_num;
	/** 厕所数量 */
	private int toilet_num;
	/** 出租状况 */
	private int protect;
	/** 楼层：在第几楼 */
	private int floor_no;
	/** 楼层: 一共有多少层 */
	private int floor_total;

	public int getHouse_id() {
		return house_id;
	}

	/**
	 * As the primary key without auto-increment, this must be set before the object is saved.
	 */
	public void setHouse_id(int house_id) {
		this.house_id = house_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCommunity_name() {
		return community_name;
	}

	public void setCommunity_name(String community_name) {
		this.community_name = community_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	/**
	 * Several addresses joined by ';', while icon_url holds the single cover image.
	 */
	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}

	public String getContact_user() {
		return contact_user;
	}

	public void setContact_user(String contact_user) {
		this.contact_user = contact_user;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	/**
	 * In units of ten thousand yuan: 85.5 means 855,000 yuan, and over a 90 m² build area gives
	 * 855000 / 90 = 9500 yuan per square metre.
	 */
	public double getAmount_price() {
		return amount_price;
	}

	public void setAmount_price(double amount_price) {
		this.amount_price = amount_price;
	}

	public double getBuild_area() {
		return build_area;
	}

	public void setBuild_area(double build_area) {
		this.build_area = build_area;
	}

	/**
	 * Room, hall and toilet counts make up the layout, for example 3, 2 and 1 read as 3室2厅1卫.
	 */
	public int getRoom_num() {
		return room_num;
	}

	public void setRoom_num(int room_num) {
		this.room_num = room_num;
	}

	public int getHall_num() {
		return hall_num;
	}

	public void setHall_num(int hall_num) {
		this.hall_num = hall_num;
	}

	public int getToilet_num() {
		return toilet_num;
	}

	public void setToilet_num(int toilet_num) {
		this.toilet_num = toilet_num;
	}

	/**
	 * An unset value reads 0; no codes are defined here.
	 */
	public int getProtect() {
		return protect;
	}

	public void setProtect(int protect) {
		this.protect = protect;
	}

	/**
	 * floor_no 5 with floor_total 18 reads as floor 5 of 18; the setters do not check that
	 * floor_no stays within floor_total.
	 */
	public int getFloor_no() {
		return floor_no;
	}

	public void setFloor_no(int floor_no) {
		this.floor_no = floor_no;
	}

	public int getFloor_total() {
		return floor_total;
	}

	public void setFloor_total(int floor_total) {
		this.floor_total = floor_total;
	}
}
