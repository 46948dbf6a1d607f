package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replacement for xUtils 2.x (not served by any registry), written from the app's callers:
 * marks a method that ViewUtils.inject attaches to the views with the ids {@link #value()}:
 * setOnClickListener; the method takes (View).
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	/** view id 列表 */
	int[] value();
}
