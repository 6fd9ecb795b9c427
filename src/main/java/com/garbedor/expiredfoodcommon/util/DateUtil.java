/*
 * Date helpers that build a fresh SimpleDateFormat on each call, using the default locale and time
 * zone.
 */
package com.garbedor.expiredfoodcommon.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 按格式返回当前时间，如 "yyyy-MM-dd"
	 */
	public static String getCurrentTime(String pattern) {
		// The pattern follows SimpleDateFormat syntax; an invalid pattern throws
		// IllegalArgumentException.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * 比较两个 "yyyy-MM" 月份：开始晚于结束返回 -1，相同返回 0，早于返回 1
	 */
	public static int compareDateMonth(String start, String end) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
		try {
			Date s = df.parse(start);
			Date e = df.parse(end);
			if (s.after(e)) {
				return -1;
			}
			return s.before(e) ? 1 : 0;
		} catch (ParseException ex) {
			ex.printStackTrace();
			// Unparseable text returns 0, the same result as two equal months.
			return 0;
		}
	}
}
