/*
 * Two small helpers: one posts a toast to the main looper so background threads can show messages,
 * the other drains a stream into a UTF-8 string.
 */
package com.garbedor.expiredfoodcommon.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpUtil {

	/**
	 * 在主线程显示提示，可在任意线程调用
	 */
	public static void showToast(final String msg, final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 以 UTF-8 读出流中的全部文本
	 */
	public static String getString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Reads in 4096-byte chunks until read returns -1, then closes the caller's stream before
		// decoding.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
