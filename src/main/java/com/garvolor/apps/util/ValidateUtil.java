/*
 * Small string checks for empty input and for mobile and landline number formats.
 */
package com.garvolor.apps.util;

/** 输入校验工具 */
public class ValidateUtil {

	/**
	 * 是否为空：null或只有空白字符
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 是否为手机号：1开头的11位数字
	 */
	public static boolean checkMobilePhone(String phone) {
		// Surrounding spaces are ignored, so a padded eleven-digit number starting with 1 passes;
		// any digits may follow the leading 1.
		return phone != null && phone.trim().matches("1[0-9]{10}");
	}

	/**
	 * 是否为固定电话：7-8位号码，可带3-4位区号(如 0571-88888888)
	 */
	public static boolean checkPhone(String phone) {
		// The area code and the dash are each optional, so "0571-88888888", "057188888888" and
		// "88888888" all pass.
		return phone != null && phone.trim().matches("(0[0-9]{2,3}-?)?[0-9]{7,8}");
	}
}
