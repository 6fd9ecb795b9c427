/*
 * Empties the app's internal and external cache directories, then shows the size left behind as
 * text. Deletion goes depth-first, the size is summed recursively, and the total is formatted in
 * 1024-based units.
 */
package com.garbedor.expiredfoodcommon.util;

import android.content.Context;
import android.widget.TextView;

import java.io.File;

/**
 * 缓存清理：删除应用的内部与外部缓存目录中的文件
 */
public class DataCleanManager {

	/**
	 * 清除全部缓存，并在 sizeView 中显示剩余的缓存大小
	 */
	public static void clearAllCache(Context context, TextView sizeView) throws Exception {
		File cache = context.getCacheDir();
		File externalCache = context.getExternalCacheDir();
		deleteDir(cache);
		deleteDir(externalCache);
		// Sizes are measured after deleting, so the text shows only what could not be removed,
		// often "0B".
		sizeView.setText(getFormatSize(getFolderSize(cache) + getFolderSize(externalCache)));
	}

	/**
	 * 删除目录下的全部内容，目录本身保留
	 */
	private static void deleteDir(File dir) {
		// The external cache can be null when no storage is mounted, and listFiles returns null
		// for non-directories; both cases end the call here.
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// A directory's contents are removed first, because File.delete fails on a non-empty
			// directory.
			if (child.isDirectory()) {
				deleteDir(child);
			}
			child.delete();
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * 字节数转为 B、KB、MB、GB 文本
	 */
	private static String getFormatSize(double size) {
		String[] units = { "B", "KB", "MB", "GB" };
		int i = 0;
		// Divides by 1024 until the value is below 1024 or the unit is GB. For example, 1536
		// becomes 1.5 with unit KB and shows as "1.50KB", while 500 stays "500B".
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		if (i == 0) {
			return (long) size + units[0];
		}
		return DataUtil.formatTwo(size) + units[i];
	}
}
