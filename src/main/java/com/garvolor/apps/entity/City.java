/*
 * Holds a city's name, its pinyin spelling and its code, with a getter and setter for each.
 */
package com.garvolor.apps.entity;

/**
 * 城市的数据封装
 *
 */
public class City {
	/**
	 * 城市名
	 */
	private String city_name = "";
	/**
	 * 城市名对应的拼音
	 */
	private String cityPinYin = "";
	/**
	 * 城市编码
	 */
	private String city_code = "";

	/*-----------getter、setter函数---------------*/
	public String getCity_name() {
		return city_name;
	}

	/**
	 * Fields start as empty strings, so getters return non-null values unless a setter is given
	 * null.
	 */
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getCityPinYin() {
		return cityPinYin;
	}

	public void setCityPinYin(String cityPinYin) {
		this.cityPinYin = cityPinYin;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}
}
