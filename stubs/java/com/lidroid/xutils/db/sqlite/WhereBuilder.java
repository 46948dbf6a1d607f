package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Replacement for xUtils 2.x (not served by any registry), written from the app's callers: a
 * WHERE clause for DbUtils. Values are kept apart as SQL parameters, never written into the SQL;
 * "= null" becomes IS NULL and "!= null" IS NOT NULL. Column names and operators come from the
 * app's code.
 */
public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder builder = new WhereBuilder();
		builder.append(null, columnName, op, value);
		return builder;
	}

	/** Selector.and 使用 */
	WhereBuilder and(String columnName, String op, Object value) {
		append("AND", columnName, op, value);
		return this;
	}

	private void append(String conj, String columnName, String op, Object value) {
		if (conj != null) {
			sql.append(' ').append(conj).append(' ');
		}
		sql.append('"').append(columnName).append('"');
		if (value == null && "=".equals(op)) {
			sql.append(" IS NULL");
		} else if (value == null && ("!=".equals(op) || "<>".equals(op))) {
			sql.append(" IS NOT NULL");
		} else {
			sql.append(' ').append(op).append(" ?");
			args.add(toArg(value));
		}
	}

	/** 参数转成 SQLite 比较用的文本：Date 为毫秒数，boolean 为 1/0 */
	private static String toArg(Object value) {
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		return String.valueOf(value);
	}

	/** For DbUtils: the clause, without the WHERE keyword. */
	public String getSql() {
		return sql.toString();
	}

	/** For DbUtils: the parameter values, in order. */
	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
