/*
 * Maps one saved search, a keyword and a type, to the NeighborSearch table. Unlike the other
 * tables here, id lacks NoAutoIncrement, so the database assigns it.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 邻里搜索记录
 */
@Table(name = "NeighborSearch")
public class NeighborSearch {
	/** 数据库编号 */
	@Id(column = "id")
	private int id;
	/** 搜索关键字 */
	private String key;
	/** 搜索类型 */
	private String type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
