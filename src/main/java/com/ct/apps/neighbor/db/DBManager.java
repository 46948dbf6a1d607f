/*
 * Wraps one xUtils DbUtils database handle created from the given Android context.
 */
package com.ct.apps.neighbor.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

public class DBManager {

	private DbUtils mDbUtils;

	public DBManager(Context context) {
		mDbUtils = DbUtils.create(context);
	}
}
