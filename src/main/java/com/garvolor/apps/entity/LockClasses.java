/*
 * Maps an access-control category to the LockClasses table, keyed by classes_id with
 * auto-increment off, so the id is stored as set; the field comment lists the four known ids.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 门禁分类
 */
@Table(name = "LockClasses")
public class LockClasses {
	/** 分类ID 1：小区 2：单元 3：停车场 4：电梯 */
	@Id(column = "classes_id")
	@NoAutoIncrement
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
