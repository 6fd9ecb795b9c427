/*
 * Holds process-wide state in static fields: the logged-in user and the shared image loader. It
 * also builds image display options and checks text lengths and mobile numbers.
 */
package com.garbedor.expiredfoodcommon.util;

import android.graphics.Bitmap;

import com.garbedor.expiredfoodcommon.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 全局状态：当前用户与图片加载器
 */
public class SystemHelper {

	/**
	 * Shared by all screens; it is null until something assigns it.
	 */
	public static User currentUser;

	public static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * 图片显示选项，cornerRadius 为圆角像素
	 */
	public static DisplayImageOptions getOptios(int cornerRadius) {
		// Caches each image in memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4 and
		// drops alpha. The corners are rounded by cornerRadius pixels.
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(cornerRadius)).build();
	}

	public static boolean isMatchLength(String str, int length) {
		// Null returns false. The length counts UTF-16 chars.
		return str != null && str.length() == length;
	}

	/**
	 * 是否为手机号码：1 开头，第二位 3-9，共 11 位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		// The whole string must match, so spaces or a country prefix fail, and null returns false.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}
}
