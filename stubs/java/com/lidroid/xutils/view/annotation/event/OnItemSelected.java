package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replacement for xUtils 2.x (not served by any registry), written from the app's callers:
 * marks a method that ViewUtils.inject attaches to the views with the ids {@link #value()}:
 * setOnItemSelectedListener on an AdapterView such as a Spinner; the method takes
 * (AdapterView<?>, View, int, long) and is called from onItemSelected.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemSelected {
	/** view id 列表 */
	int[] value();
}
