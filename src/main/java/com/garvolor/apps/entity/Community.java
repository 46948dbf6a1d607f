/*
 * Maps a community's id and name to the Community table through xUtils annotations. community_id
 * is the primary key with auto-increment turned off, so the id must be set before saving instead
 * of being assigned by the database.
 */
package com.garvolor.apps.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 小区信息
 */
@Table(name = "Community")
public class Community {
	/** 小区ID */
	@Id(column = "community_id")
	@NoAutoIncrement
	private int community_id;
	/** 小区名称 */
	private String community_name;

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
}
