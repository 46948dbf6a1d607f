/*
 * Holds one room's id, building, unit and room numbers, all as strings so values such as "01" keep
 * their leading zeros; plain getters and setters, no table mapping.
 */
package com.garvolor.apps.entity;

/**
 * 房间信息
 */
public class Room {
	/** 房间ID */
	private String room_id;
	/** 楼号 */
	private String building_no;
	/** 单元号 */
	private String unit_no;
	/** 房号 */
	private String room_no;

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
}
