/*
 * Stores objects in one SQLite database by reflection: each entity class becomes a table, created
 * the first time the class is used. Save, find, update and delete turn the class's mapped fields
 * into SQL with bound parameters.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement for xUtils 2.x DbUtils (not served by any registry), written from the app's
 * callers: maps entity classes to tables of one SQLite database (android.database.sqlite) by
 * reflection.
 * - Table: {@link Table#name()}, else the class's simple name. Created on first use
 *   (CREATE TABLE IF NOT EXISTS), so finders on a table never written return null / an empty list.
 * - Columns: the fields (private ones too, superclasses included) named as the field, except
 *   static and transient fields and fields of other types than int, long, short, byte, boolean,
 *   double, float (and their wrappers), String and java.util.Date (stored as epoch milliseconds).
 *   int/long/short/byte/boolean/Date are INTEGER, double/float REAL, String TEXT.
 * - Primary key: the {@link Id} field (column {@link Id#column()}, else the field name), else a
 *   field named "id" or "_id". An int/long key is AUTOINCREMENT unless marked
 *   {@link NoAutoIncrement}: save leaves it out of the INSERT and writes the new id back into the
 *   entity.
 * Values always go as SQL parameters. One instance per database file (create).
 */
public class DbUtils {

	private static final String TAG = "DbUtils";
	private static final String DB_NAME = "xUtils.db";

	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

	private final SQLiteDatabase database;
	private final Set<String> createdTables = new HashSet<String>();
	private boolean allowTransaction = false;
	private boolean debug = false;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** 打开（或创建）默认数据库 xUtils.db；同一个数据库文件只有一个实例 */
	public static synchronized DbUtils create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getAbsolutePath();
		DbUtils db = INSTANCES.get(path);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(context.getApplicationContext().openOrCreateDatabase(DB_NAME,
					Context.MODE_PRIVATE, null));
			INSTANCES.put(path, db);
		}
		return db;
	}

	/** 写操作是否放在事务中 */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	/** 为 true 时用 Log 输出 SQL */
	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public synchronized void save(Object entity) throws DbException {
		// Unlike xUtils, whose save leaves the entity's id alone (its saveBindingId writes it
		// back), this save writes a generated key into the entity through insert.
		TableInfo table = table(entity.getClass());
		begin();
		try {
			insert(table, entity);
			success();
		} finally {
			end();
		}
	}

	/** null 或空列表什么也不做；否则全部 INSERT，在一个事务中 */
	public synchronized void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		begin();
		try {
			for (Object entity : entities) {
				insert(table(entity.getClass()), entity);
			}
			success();
		} finally {
			end();
		}
	}

	public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		TableInfo table = table(entityType);
		if (idValue == null) {
			return null;
		}
		List<T> list = query(table, entityType, "SELECT * FROM \"" + table.name + "\" WHERE \""
				+ table.idColumn(entityType) + "\" = ? LIMIT 1", new String[] { argOf(idValue) });
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		Class<T> entityType = (Class<T>) selector.getEntityType();
		List<T> list = select(selector, entityType, " LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
		return select(Selector.from(entityType), entityType, "");
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		return select(selector, (Class<T>) selector.getEntityType(), "");
	}

	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	/** whereBuilder 为 null 时删除全部 */
	public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		TableInfo table = table(entityType);
		String sql = "DELETE FROM \"" + table.name + "\"";
		String[] args = new String[0];
		if (whereBuilder != null) {
			sql += " WHERE " + whereBuilder.getSql();
			args = whereBuilder.getArgs();
		}
		executeUpdateDelete(sql, Arrays.<Object>asList(args));
	}

	/** 按主键删除 */
	public synchronized void delete(Object entity) throws DbException {
		TableInfo table = table(entity.getClass());
		Object idValue = get(table.idField(entity.getClass()), entity);
		// A null id returns quietly here, deleting nothing; xUtils throws a DbException for an
		// entity whose id value is null.
		if (idValue == null) {
			return;
		}
		executeUpdateDelete("DELETE FROM \"" + table.name + "\" WHERE \"" + table.idColumn(entity.getClass())
				+ "\" = ?", Arrays.<Object>asList(argOf(idValue)));
	}

	/** 按主键更新；不给列名时更新全部非主键列 */
	public synchronized void update(Object entity, String... updateColumnNames) throws DbException {
		TableInfo table = table(entity.getClass());
		Field idField = table.idField(entity.getClass());
		Object idValue = get(idField, entity);
		// As in delete, a null id returns without any update here, where xUtils throws a
		// DbException.
		if (idValue == null) {
			return;
		}
		Set<String> only = null;
		if (updateColumnNames != null && updateColumnNames.length > 0) {
			only = new HashSet<String>();
			for (String name : updateColumnNames) {
				only.add(name);
			}
		}
		StringBuilder sql = new StringBuilder("UPDATE \"" + table.name + "\" SET ");
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < table.columns.size(); i++) {
			String column = table.columnNames.get(i);
			Field field = table.columns.get(i);
			if (field == idField || (only != null && !only.contains(column))) {
				continue;
			}
			if (!values.isEmpty()) {
				sql.append(", ");
			}
			sql.append('"').append(column).append("\" = ?");
			values.add(get(field, entity));
		}
		if (values.isEmpty()) {
			return;
		}
		sql.append(" WHERE \"").append(table.idColumn(entity.getClass())).append("\" = ?");
		values.add(idValue);
		executeUpdateDelete(sql.toString(), values);
	}

	// ------------------------------------------------------------------------------------------

	private void begin() {
		if (allowTransaction) {
			database.beginTransaction();
		}
	}

	private void success() {
		if (allowTransaction) {
			database.setTransactionSuccessful();
		}
	}

	private void end() {
		if (allowTransaction) {
			database.endTransaction();
		}
	}

	private SQLiteStatement compile(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
		return database.compileStatement(sql);
	}

	private void insert(TableInfo table, Object entity) throws DbException {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < table.columns.size(); i++) {
			Field field = table.columns.get(i);
			if (field == table.idField && table.autoIncrement) {
				continue;
			}
			if (!values.isEmpty()) {
				names.append(", ");
				marks.append(", ");
			}
			names.append('"').append(table.columnNames.get(i)).append('"');
			marks.append('?');
			values.add(get(field, entity));
		}
		String sql = values.isEmpty() ? "INSERT INTO \"" + table.name + "\" DEFAULT VALUES"
				: "INSERT INTO \"" + table.name + "\" (" + names + ") VALUES (" + marks + ")";
		try {
			SQLiteStatement statement = compile(sql);
			long rowId;
			try {
				bindAll(statement, values);
				rowId = statement.executeInsert();
			} finally {
				statement.close();
			}
			if (rowId == -1) {
				throw new DbException("insert failed: " + sql);
			}
			if (table.autoIncrement) {
				Field id = table.idField;
				if (id.getType() == int.class || id.getType() == Integer.class) {
					id.set(entity, (int) rowId);
				} else {
					id.set(entity, rowId);
				}
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private void executeUpdateDelete(String sql, List<Object> values) throws DbException {
		begin();
		try {
			SQLiteStatement statement = compile(sql);
			try {
				bindAll(statement, values);
				statement.executeUpdateDelete();
			} finally {
				statement.close();
			}
			success();
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			end();
		}
	}

	private <T> List<T> select(Selector selector, Class<T> entityType, String tail) throws DbException {
		TableInfo table = table(entityType);
		String sql = "SELECT * FROM \"" + table.name + "\"";
		String[] args = new String[0];
		WhereBuilder where = selector.getWhereBuilder();
		if (where != null) {
			sql += " WHERE " + where.getSql();
			args = where.getArgs();
		}
		return query(table, entityType, sql + tail, args);
	}

	private <T> List<T> query(TableInfo table, Class<T> entityType, String sql, String[] args)
			throws DbException {
		if (debug) {
			Log.d(TAG, sql);
		}
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, args);
			Constructor<T> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (int i = 0; i < table.columns.size(); i++) {
					int index = cursor.getColumnIndex(table.columnNames.get(i));
					if (index >= 0) {
						read(cursor, index, table.columns.get(i), entity);
					}
				}
				list.add(entity);
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** 读游标中的一列到字段；NULL 时基本类型保持默认值 */
	private static void read(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (cursor.isNull(index)) {
			if (!type.isPrimitive()) {
				field.set(entity, null);
			}
			return;
		}
		if (type == int.class || type == Integer.class) {
			field.set(entity, cursor.getInt(index));
		} else if (type == long.class || type == Long.class) {
			field.set(entity, cursor.getLong(index));
		} else if (type == short.class || type == Short.class) {
			field.set(entity, cursor.getShort(index));
		} else if (type == byte.class || type == Byte.class) {
			field.set(entity, (byte) cursor.getInt(index));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(entity, cursor.getInt(index) != 0);
		} else if (type == double.class || type == Double.class) {
			field.set(entity, cursor.getDouble(index));
		} else if (type == float.class || type == Float.class) {
			field.set(entity, cursor.getFloat(index));
		} else if (type == Date.class) {
			field.set(entity, new Date(cursor.getLong(index)));
		} else {
			field.set(entity, cursor.getString(index));
		}
	}

	/** 绑定参数：整数类、boolean（1/0）、Date（毫秒）为整数，double/float 为实数，其余为文本 */
	private static void bindAll(SQLiteStatement statement, List<Object> values) {
		for (int i = 0; i < values.size(); i++) {
			Object value = values.get(i);
			int index = i + 1;
			if (value == null) {
				statement.bindNull(index);
			} else if (value instanceof Integer || value instanceof Long || value instanceof Short
					|| value instanceof Byte) {
				statement.bindLong(index, ((Number) value).longValue());
			} else if (value instanceof Boolean) {
				statement.bindLong(index, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Date) {
				statement.bindLong(index, ((Date) value).getTime());
			} else if (value instanceof Double || value instanceof Float) {
				statement.bindDouble(index, ((Number) value).doubleValue());
			} else {
				statement.bindString(index, value.toString());
			}
		}
	}

	/** 主键值作为查询参数的文本（SQLite 按列的类型比较） */
	private static String argOf(Object value) {
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		return String.valueOf(value);
	}

	private static Object get(Field field, Object entity) throws DbException {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** 取实体类的表信息，第一次使用时建表 */
	private TableInfo table(Class<?> entityType) throws DbException {
		TableInfo table;
		synchronized (TABLES) {
			table = TABLES.get(entityType);
			if (table == null) {
				table = new TableInfo(entityType);
				TABLES.put(entityType, table);
			}
		}
		if (!createdTables.contains(table.name)) {
			String sql = table.createSql();
			if (debug) {
				Log.d(TAG, sql);
			}
			try {
				database.execSQL(sql);
			} catch (SQLException e) {
				throw new DbException(e);
			}
			createdTables.add(table.name);
		}
		return table;
	}

	/** 一个实体类对应的表 */
	private static class TableInfo {
		final String name;
		final List<Field> columns = new ArrayList<Field>();
		final List<String> columnNames = new ArrayList<String>();
		Field idField;
		String idColumnName;
		boolean autoIncrement;

		TableInfo(Class<?> entityType) {
			Table t = entityType.getAnnotation(Table.class);
			name = t != null && t.name().length() > 0 ? t.name() : entityType.getSimpleName();

			Field named = null;
			for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int mod = field.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(field.getType()) == null) {
						continue;
					}
					field.setAccessible(true);
					String column = field.getName();
					Id id = field.getAnnotation(Id.class);
					if (id != null && idField == null) {
						idField = field;
						if (id.column().length() > 0) {
							column = id.column();
						}
						idColumnName = column;
					} else if (named == null && ("id".equals(column) || "_id".equals(column))) {
						named = field;
					}
					columns.add(field);
					columnNames.add(column);
				}
			}
			if (idField == null && named != null) {
				idField = named;
				idColumnName = named.getName();
			}
			if (idField != null) {
				Class<?> type = idField.getType();
				autoIncrement = idField.getAnnotation(NoAutoIncrement.class) == null
						&& (type == int.class || type == Integer.class || type == long.class || type == Long.class);
			}
		}

		Field idField(Class<?> entityType) throws DbException {
			if (idField == null) {
				throw new DbException(entityType.getName() + " has no id field");
			}
			return idField;
		}

		String idColumn(Class<?> entityType) throws DbException {
			idField(entityType);
			return idColumnName;
		}

		String createSql() {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name + "\" (");
			for (int i = 0; i < columns.size(); i++) {
				Field field = columns.get(i);
				if (i > 0) {
					sql.append(", ");
				}
				sql.append('"').append(columnNames.get(i)).append("\" ");
				if (field == idField && autoIncrement) {
					sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
				} else {
					sql.append(sqlType(field.getType()));
					if (field == idField) {
						sql.append(" PRIMARY KEY");
					}
				}
			}
			return sql.append(")").toString();
		}

		/** 字段类型对应的列类型；不支持的类型返回 null（不作为列） */
		static String sqlType(Class<?> type) {
			if (type == int.class || type == Integer.class || type == long.class || type == Long.class
					|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
					|| type == boolean.class || type == Boolean.class || type == Date.class) {
				return "INTEGER";
			}
			if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
				return "REAL";
			}
			if (type == String.class) {
				return "TEXT";
			}
			// A field of any other type is skipped and gets no column here; xUtils also maps types
			// such as byte[] and char through its column converters.
			return null;
		}
	}
}
