package com.garvolor.apps.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/** sqlite数据库工具类 */
public class DBUtil {
	/** 数据库操作对象 */
	private DbUtils db = null;

	/**
	 * 构造
	 * @param context
	 */
	public DBUtil(Context context) {
		// Transactions are allowed, and SQL debug logging follows the debug flag read from config.
		this.db = DbUtils.create(context);
		this.db.configAllowTransaction(true);
		this.db.configDebug(Constants.DEBUG);
	}

	/**
	 * 将JSON按obj的类型解析后保存
	 * @param jsonObject
	 * @param obj
	 */
	@SuppressWarnings("unchecked")
	public <T> void saveObjByJSON(JSONObject jsonObject, Object obj) {
		// obj only supplies the runtime class. The JSON is turned back into text and parsed into a
		// new instance of that class, and only that new instance is saved.
		T entity = (T) JSON.parseObject(jsonObject.toJSONString(),
				obj.getClass());
		try {
			// In this class every DbException is printed and swallowed. Finders return null on
			// failure, the same as when nothing matches, and writes fail without notice.
			db.save(entity);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保实体对象，将其字段存入数据表的一行中
	 * @param obj 实体对象
	 */
	public void saveObj(Object obj) {
		try {
			db.save(obj);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把实体对象的列表，批量存入数据表中
	 * @param entities 实体对象的列表
	 */
	public <T> void saveAllObj(List<T> entities) {
		try {
			db.saveAll(entities);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据条件从数据表中获取第一个实体对象
	 * @param clz 实体类
	 * @param columnName 列名
	 * @param op 比较符
	 * @param value 值
	 * @return 实体对象
	 */
	public <T> Object findObj(Class<T> clz, String columnName, String op,
			Object value) {
		Object retObj = null;

		try {
			// findFirst gives only one row even when several match, and null when none match.
			retObj = db.findFirst(Selector.from(clz).where(columnName, op,
					value));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return retObj;
	}

	/**
	 * 从数据表中获取第一个满足条件的实体对象
	 * @param selector 查询条件
	 * @return 实体对象
	 */
	public <T> Object findObj(Selector selector) {
		Object retObj = null;

		try {
			retObj = db.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return retObj;
	}

	/**
	 * 根据表主键值,找到对应的对象
	 */
	@SuppressWarnings("unchecked")
	public <T> T findById(Class<T> clz, Object idValue) {
		T obj = null;
		try {
			obj = db.findById(clz, idValue);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 从数据表中一次性获取全部对象列表
	 * @param clz 实体类
	 * @return 实体对象的列表
	 */
	public <T> List<T> findAll(Class<T> clz) {
		List<T> list = null;
		try {
			// Returns null when the query fails.
			list = db.findAll(clz);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 从数据表中一次性获取满足条件的全部对象列表
	 * @param clz 实体类
	 * @param columnName 列名
	 * @param op 比较符
	 * @param value 值
	 * @return 实体对象的列表
	 */
	public <T> List<T> findAll(Class<T> clz, String columnName, String op,
			Object value) {
		List<T> list = null;
		try {
			list = db.findAll(Selector.from(clz).where(columnName, op, value));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}


	/**
	 * 删除表中的所有数据
	 * @param clz 实体类
	 */
	public <T> void deleteAll(Class<T> clz) {
		try {
			db.deleteAll(clz);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除表中满足条件的数据
	 * @param clz 实体类
	 * @param columnName 列名
	 * @param op 比较符
	 * @param value 值
	 */
	public <T> void deleteAll(Class<T> clz, String columnName, String op,
			Object value) {
		try {
			// Only rows matching this single condition are deleted, unlike the one-argument
			// deleteAll, which empties the table.
			db.delete(clz, WhereBuilder.b(columnName, op, value));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * db删除对应对象数据
	 * @param entity
	 */
	public void deleteObj(Object entity) {
		try {
			db.delete(entity);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据表的主键值，更新已存入数据库的实体对象
	 * @param obj 实体对象
	 */
	public void updateObj(Object obj) {
		try {
			// The row is found by the entity's primary key value.
			db.update(obj);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
