/*
 * Row type for a user's home address. It is stored in the local xUtils table UserAddInfo and also
 * carried as a plain bean: the user, community, city, room id, building, unit and room number, and
 * user type. Fields map to columns by name, and only the plain getters and setters touch them.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 用户住址信息
 */
@Table(name = "UserAddInfo")
public class UserAddInfo {
	/** 数据库编号 */
	@Id(column = "id")
	private int id;
	/** 用户ID */
	private String user_id;
	/** 小区ID */
	private int community_id;
	/** 小区名称 */
	private String community_name;
	/** 城市名称 */
	private String city_name;
	/** 房间ID */
	private String room_id;
	/** 楼号 */
	private String building_no;
	/** 单元号 */
	private String unit_no;
	/** 房号 */
	private String room_no;
	/** 用户类型 2：业主 */
	private String user_type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * The community id is an int while the room id is a String, so the two cannot be compared or
	 * concatenated in the same way.
	 */
	public int getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(int community_id) {
		this.community_id = community_id;
	}

	public String getCommunity_name() {
		return community_name;
	}

	public void setCommunity_name(String community_name) {
		this.community_name = community_name;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public String getBuilding_no() {
		return building_no;
	}

	public void setBuilding_no(String building_no) {
		this.building_no = building_no;
	}

	public String getUnit_no() {
		return unit_no;
	}

	public void setUnit_no(String unit_no) {
		this.unit_no = unit_no;
	}

	public String getRoom_no() {
		return room_no;
	}

	public void setRoom_no(String room_no) {
		this.room_no = room_no;
	}

	/**
	 * User type is a String code; the field comment defines only "2" (owner), so no other value
	 * has a meaning given here.
	 */
	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}
}
