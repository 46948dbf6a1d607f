/*
 * Holds a user's vehicle record, with room, brand, parking flag, plate id, plate number and user
 * id all kept as Strings, each with a getter and setter.
 */
package com.garvolor.apps.entity;

/**
 * 车辆信息实体类
 *
 */
public class MyCarInfo {

	/**
	 * Every field starts as an empty string, so getters return non-null values unless a setter is
	 * given null, and ids and the parking flag stay text, not numbers.
	 */
	private String room_id = "";
	private String car_brand = "";
	private String is_parking = "";
	private String plate_id = "";
	private String plate_no = "";
	private String user_id = "";
	
	public String getRoom_id() {
		return room_id;
	}
	public void setRoom_id(String room_id) {
		this.room_id = room_id;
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
