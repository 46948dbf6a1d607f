/*
 * Groups a Chinese name with its full and initial pinyin spellings, each starting empty.
 */
package com.garvolor.apps.entity;

public class SortToken {
	// 简拼
	public String simpleSpell = "";
	// 全拼
	public String wholeSpell = "";
	// 汉字
	public String chName = "";
}
