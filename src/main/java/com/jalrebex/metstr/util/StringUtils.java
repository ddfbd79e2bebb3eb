/*
 * Static checks for form input; each pattern check returns false for null, while isEmpty treats
 * null as empty.
 */
package com.jalrebex.metstr.util;

import java.util.regex.Pattern;

/**
 * 字符串判断工具
 */
public class StringUtils {

	private final static Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
	/**
	 * Eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
	 */
	private final static Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * At least one dot-separated part is needed after the @, so name@host fails.
	 */
	private final static Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * null、空串或只含空白时为 true
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * 转为 int，null 或无法转换时返回 0
	 */
	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		try {
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 含有汉字时为 true
	 */
	public static boolean isChinese(String input) {
		return input != null && CHINESE.matcher(input).find();
	}

	/**
	 * 非空且只含 ASCII 字符（字母、数字、空格、标点）时为 true
	 */
	public static boolean isEnglish(String input) {
		// isEmpty trims first, so whitespace-only text such as "  " is not counted as English.
		return !isEmpty(input) && input.matches("[\\x00-\\x7F]+");
	}

	/**
	 * 非空且只含数字时为 true
	 */
	public static boolean isNumeric(String input) {
		// The + makes an empty string non-numeric.
		return input != null && input.matches("[0-9]+");
	}

	/**
	 * 11 位手机号码
	 */
	public static boolean isPhoneNumber(String input) {
		return input != null && PHONE.matcher(input).matches();
	}

	/**
	 * 邮箱格式
	 */
	public static boolean isEmail(String input) {
		return input != null && EMAIL.matcher(input).matches();
	}
}
