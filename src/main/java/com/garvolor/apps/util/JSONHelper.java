/*
 * Serialises a string-to-string parameter map to JSON text with fastjson.
 */
package com.garvolor.apps.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/** JSON工具 */
public class JSONHelper {

	/**
	 * 将参数表转为JSON文本
	 */
	public static String toJSONString(Map<String, String> map) {
		return JSON.toJSONString(map);
	}
}
