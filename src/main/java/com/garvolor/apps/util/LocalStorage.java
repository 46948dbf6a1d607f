/*
 * Wraps one private SharedPreferences file for simple typed key-value reads and writes.
 */
package com.garvolor.apps.util;

import android.content.Context;
import android.content.SharedPreferences;

/** 本地键值存储(SharedPreferences) */
public class LocalStorage {
	/** 存储文件名 */
	private static final String PREFS_NAME = "local_storage";
	/**
	 * Every instance opens the same file by name, so values written through one instance are seen
	 * by all.
	 */
	private SharedPreferences sp;

	public LocalStorage(Context context) {
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Getters return defValue when the key is absent. Reading a key with a different type than it
	 * was stored with throws ClassCastException.
	 */
	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes to disk synchronously and blocks until done, so each put is stored when it
		// returns, at the cost of one disk write per value.
		sp.edit().putString(key, value).commit();
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/** 清空全部存储的值 */
	public void clear() {
		// Removes every key in this file, not only those written by this class.
		sp.edit().clear().commit();
	}
}
