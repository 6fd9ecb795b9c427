/*
 * String, file and image helpers. The emptiness checks treat null, blank and the literal text
 * "null" alike. The file helpers pick an app-owned directory, with internal storage as fallback,
 * and shrink photos before upload.
 */
package com.garbedor.expiredfoodcommon.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isNotBlank(String str) {
		return !isNull(str);
	}

	/**
	 * 空、空白或 "null" 均视为空
	 */
	public static boolean isNull(String str) {
		// The text is trimmed first, so " null " and "   " both count as empty.
		return str == null || "".equals(str.trim()) || "null".equals(str.trim());
	}

	/**
	 * 空值转为 ""
	 */
	public static String dealEmpty(String str) {
		// Non-empty input is returned trimmed as well.
		return isNull(str) ? "" : str.trim();
	}

	/**
	 * 将毫秒数文本按格式转为日期文本
	 */
	public static String formatData(String pattern, String millis) {
		// Null input throws NullPointerException and non-numeric text throws
		// NumberFormatException; neither is caught.
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(millis.trim())));
	}

	/**
	 * 应用私有的外部文件目录下的文件
	 */
	public static File getMobilePath(Context context, String fileName) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			// External storage can be unavailable, so the app's internal files directory is used
			// instead.
			dir = context.getFilesDir();
		}
		// Makes sure the directory exists so the returned File can be written at once.
		dir.mkdirs();
		return new File(dir, fileName);
	}

	/**
	 * 屏幕宽度（像素），不含虚拟按键所占部分
	 */
	public static int getNoHasVirtualKeyWidth(Activity activity) {
		// Returns DisplayMetrics.widthPixels through DensityUtil.
		return new DensityUtil(activity).getWidth();
	}

	/**
	 * 把图片缩小（长边不超过 1280 像素）并压成 JPEG 存到 desPath，供上传
	 */
	public static void compressPicture(String srcPath, String desPath) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the image size, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, options);
			int sample = 1;
			// Doubles the sample factor until the longer side divided by it is at most 1280. A
			// 4000x3000 photo goes 1, 2, 4 and decodes at about 1000x750.
			while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
			// An unreadable source leaves the size at -1, so the loop ends at once and this decode
			// returns null.
			if (bitmap == null) {
				return;
			}
			FileOutputStream out = new FileOutputStream(desPath);
			// JPEG at quality 70, whatever the source format.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			out.close();
			// Frees the bitmap's pixel memory as soon as the file is written.
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把以编号为键的 Map 转成值的列表
	 */
	public static <T> List<T> mapTransitionList(HashMap<String, T> map) {
		// The order follows HashMap iteration, not the numeric order of the keys.
		return new ArrayList<T>(map.values());
	}
}
