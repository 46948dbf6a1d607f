package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replacement for xUtils 2.x (not served by any registry), written from the app's callers: marks
 * the primary-key field of an entity for DbUtils. An int/long id is auto-incremented unless the
 * field is also marked {@link NoAutoIncrement}. Without any @Id, a field named "id" or "_id" is
 * the primary key.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
	/** 列名，空串表示用字段名 */
	String column() default "";
}
