/*
 * Holds one returned vehicle record, with every field kept as a string and set or read without
 * checks.
 */
package com.ct.apps.neighbor.entity;

/**
 * 我的车辆信息（返回）
 * 
 */
public class MyCarInfo {
	/**
	 * Each field starts as an empty string, so a new object returns no nulls unless a setter is
	 * given null.
	 */
	private String group_id = "";
	private String car_brand = "";
	/**
	 * is_parking is text, not a boolean, so checks must compare its exact string.
	 */
	private String is_parking = "";
	private String plate_id = "";
	private String plate_no = "";
	private String user_id = "";

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getCar_brand() {
		return car_brand;
	}

	public void setCar_brand(String car_brand) {
		this.car_brand = car_brand;
	}

	public String getIs_parking() {
		return is_parking;
	}

	public void setIs_parking(String is_parking) {
		this.is_parking = is_parking;
	}

	public String getPlate_id() {
		return plate_id;
	}

	public void setPlate_id(String plate_id) {
		this.plate_id = plate_id;
	}

	public String getPlate_no() {
		return plate_no;
	}

	public void setPlate_no(String plate_no) {
		this.plate_no = plate_no;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

}
