/*
 * Holds one product category as an int id and a name, with plain getters and setters and no table
 * mapping.
 */
package com.garvolor.apps.entity;

/**
 * 商品分类
 */
public class ProductClasses {
	/** 分类ID */
	private int classes_id;
	/** 分类名称 */
	private String classes_name;

	public int getClasses_id() {
		return classes_id;
	}

	public void setClasses_id(int classes_id) {
		this.classes_id = classes_id;
	}

	public String getClasses_name() {
		return classes_name;
	}

	public void setClasses_name(String classes_name) {
		this.classes_name = classes_name;
	}
}
