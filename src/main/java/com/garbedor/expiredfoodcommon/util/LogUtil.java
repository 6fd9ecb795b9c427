/*
 * Error logging that prints only in debug builds.
 */
package com.garbedor.expiredfoodcommon.util;

import android.util.Log;

import com.garbedor.expiredfoodcommon.BuildConfig;

/**
 * 日志工具，仅调试版输出
 */
public class LogUtil {

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into the text "null".
			Log.e(tag, String.valueOf(msg));
		}
	}
}
