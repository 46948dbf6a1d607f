package com.lidroid.xutils.db.sqlite;

/**
 * Replacement for xUtils 2.x (not served by any registry), written from the app's callers: a
 * query on one entity class for DbUtils.findFirst / findAll, with optional AND-ed conditions.
 */
public class Selector {

	private final Class<?> entityType;
	private WhereBuilder whereBuilder;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		if (whereBuilder == null) {
			return where(columnName, op, value);
		}
		whereBuilder.and(columnName, op, value);
		return this;
	}

	/** For DbUtils. */
	public Class<?> getEntityType() {
		return entityType;
	}

	/** For DbUtils: null when there is no condition. */
	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}
}
