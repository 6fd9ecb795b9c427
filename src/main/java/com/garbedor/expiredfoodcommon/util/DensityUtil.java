/*
 * Reads the screen's pixel width and height from the DisplayMetrics fetched at construction.
 */
package com.garbedor.expiredfoodcommon.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）
 */
public class DensityUtil {
	private DisplayMetrics dm;

	public DensityUtil(Context context) {
		// Fetched once here; the getters do not query the resources again.
		dm = context.getResources().getDisplayMetrics();
	}

	public int getWidth() {
		return dm.widthPixels;
	}

	public int getHeight() {
		return dm.heightPixels;
	}
}
