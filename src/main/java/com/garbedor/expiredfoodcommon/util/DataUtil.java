/*
 * Number helpers: lenient text-to-double parsing, two-decimal rounding and thousands separators.
 */
package com.garbedor.expiredfoodcommon.util;

import java.math.BigDecimal;

/**
 * 数值工具
 */
public class DataUtil {

	/**
	 * 文本转为数值，空或非数字为 0
	 */
	public static double parseDouble(String str) {
		try {
			// A null string throws from trim and is caught with the other failures, so it also
			// yields 0.
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 保留两位小数（四舍五入），如 3.756 -> "3.76"
	 */
	public static String formatTwo(double value) {
		// Going through String.valueOf makes 2.675 round from the text "2.675" to "2.68". new
		// BigDecimal(2.675) would keep the binary expansion 2.67499... and give "2.67".
		return new BigDecimal(String.valueOf(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 整数部分加千分位逗号，如 "12345.60" -> "12,345.60"
	 */
	public static String addComma(String number) {
		int dot = number.indexOf('.');
		String intPart = dot < 0 ? number : number.substring(0, dot);
		String rest = dot < 0 ? "" : number.substring(dot);
		// Puts a comma after each digit that has a whole number of three-digit groups after it:
		// "1234567" becomes "1,234,567". A leading minus sign is untouched because it is not a
		// digit.
		return intPart.replaceAll("(\\d)(?=(\\d{3})+$)", "$1,") + rest;
	}
}
