/*
 * Wraps a DbUtils handle created from the given Context when constructed.
 */
package com.garvolor.apps.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

public class DBManager {
	
	private DbUtils mDbUtils;

	/**
	 * 构造函数---创建数据库
	 * @param context
	 */
	public DBManager(Context context) {
		mDbUtils = DbUtils.create(context);
	}
}
