/*
 * Holds one housing listing, for sale or for rent, as a plain serializable bean with a getter and
 * setter per field and no logic of its own. The xUtils annotations map house_id to the house_id
 * key column and mark it NoAutoIncrement, so a caller sets the id before the object is saved. Many
 * int fields hold the numeric codes listed in their field comments, and most of those codes are
 * powers of two. Nothing in this class checks a stored value against its codes, and counts, area,
 * price and floor numbers are taken as given with no range checks.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;
import java.util.Date;

/**
 * @Title: RentHouse.java
 * @Description: 租房信息
 */
public class RentHouse implements Serializable {
	/**
	 * The value is fixed so Java serialization keeps accepting stored or passed instances after
	 * fields change. A mismatch between writer and reader makes deserialization fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2108876081142451482L;
	/**
	 * 租房id
	 */
	@Id(column = "house_id")
	@NoAutoIncrement
	private int house_id;
	/**
	 * 小区名称
	 */
	private String community_name;
	/**
	 * 卧室数量
	 */
	private int room_num;
	/**
	 * 客厅数量
	 */
	private int hall_num;
	/**
	 * 厕所数量
	 */
	private int toilet_num;
	/**
	 * 出租状况: <br>
	 * <font color="red">1 : 全部出租 2 : 合租<font>
	 */
	private int protect;
	/**
	 * 面积(单位：平方米)
	 */
	private double area;
	/**
	 * 租房类型 <br>
	 * <font color="red">1 : 出售</font> 2 : 出租
	 */
	private int rent_type;
	/**
	 * 房屋朝向 : <br>
	 * <font color="red">1 : 东 2 : 南 4 : 西 8 : 北 16 : 东南 32: 东北 64: 西南 128 : 西北<font>
	 */
	private int house_towards;
	/**
	 * 装修类型：<br>
	 * <font color="red">1 : 毛坯房2 : 简装修 4 : 精装修 8 : 豪华装修</font>
	 */
	private int decorate_type;
	/**
	 * 租金(单位：元)
	 */
	private int rent_price;
	/**
	 * 租赁方式<br>
	 * <font color="red">:1 押一付三 2: 押一付一 4: 半年付押一付一 8 : 年付押一付一</font>
	 */
	private int pay_type;
	/**
	 * 中介标记：<br>
	 * <font color="red">1 ：中介 2 ：业主</font>
	 */
	private int is_agent;
	/**
	 * 发布者主键
	 */
	private int user_id;
	/**
	 * 发布人姓名
	 */
	private String contact_user;
	/**
	 * 发布人电话
	 */
	private String contact_phone;
	/**
	 * 封面图片
	 */
	private String picture_url;
	/**
	 * 图片组
	 */
	private String icon_url;
	/**
	 * 楼层：在第几楼
	 */
	private int floor_no;
	/**
	 * 楼层: 一共有多少层
	 */
	private int floor_total;
	/**
	 * 地址
	 */
	private String address;
	/**
	 * 创建日期
	 */
	private Date create_time;
	/**
	 * 特色性质描述
	 */
	private String notes;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 描述
	 */
	private String content;
	/**
	 * 房型：<br>
	 * <font color="red">1 ： 一房 2 ： 二房 4 ： 三房 8 ： 四房 16 ： 四房以上</font>
	 */
	private int room_type;

	public int getHouse_id() {
		return house_id;
	}

	/**
	 * Because of NoAutoIncrement, this value is the key written to house_id, so two listings saved
	 * with the same id map to the same row key.
	 */
	public void setHouse_id(int house_id) {
		this.house_id = house_id;
	}

	public String getCommunity_name() {
		return community_name;
	}

	public void setCommunity_name(String community_name) {
		this.community_name = community_name;
	}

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

	public int getProtect() {
		return protect;
	}

	public void setProtect(int protect) {
		this.protect = protect;
	}

	/**
	 * Area is a double in square metres, while rent_price is an int in yuan, so a price can hold
	 * no fraction: 1500 fits, but 1500.5 does not.
	 */
	public double getArea() {
		return area;
	}

	public void setArea(double area) {
		this.area = area;
	}

	public int getRent_type() {
		return rent_type;
	}

	public void setRent_type(int rent_type) {
		this.rent_type = rent_type;
	}

	/**
	 * room_type is a single layout code, while room_num, hall_num and toilet_num hold separate
	 * counts, and nothing here checks that the two agree.
	 */
	public int getRoom_type() {
		return room_type;
	}

	public void setRoom_type(int room_type) {
		this.room_type = room_type;
	}

	public int getHouse_towards() {
		return house_towards;
	}

	public void setHouse_towards(int house_towards) {
		this.house_towards = house_towards;
	}

	public int getDecorate_type() {
		return decorate_type;
	}

	public void setDecorate_type(int decorate_type) {
		this.decorate_type = decorate_type;
	}

	public int getRent_price() {
		return rent_price;
	}

	public void setRent_price(int rent_price) {
		this.rent_price = rent_price;
	}

	public int getPay_type() {
		return pay_type;
	}

	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	public int getIs_agent() {
		return is_agent;
	}

	public void setIs_agent(int is_agent) {
		this.is_agent = is_agent;
	}

	

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getContact_user() {
		return contact_user;
	}

	public void setContact_user(String contact_user) {
		this.contact_user = contact_user;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	/**
	 * floor_no and floor_total are independent ints; nothing here requires floor_no to be above
	 * zero or at most floor_total.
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Returns the stored Date object itself, so changing it through the returned reference also
	 * changes this listing's creation time.
	 */
	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Static accessor for the serialization constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
