/*
 * Stores data in one private preferences file. Objects are saved with Java serialization as Base64
 * text and looked up through a Context passed to each call. Search history is kept as JSON array
 * text through a static preferences field that only the constructor sets. So a PreferenceUtil must
 * be created before any history method runs.
 */
package com.garbedor.expiredfoodcommon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 偏好设置：保存对象与搜索历史
 */
public class PreferenceUtil {

	private static final String NAME = "expiredfood";

	public static String CURRENT_ROLE_ID = "";

	/**
	 * Static and overwritten by each constructor call; every instance points at the same file.
	 */
	private static SharedPreferences preferences;

	public PreferenceUtil(Context context) {
		preferences = prefs(context);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存可序列化的对象
	 */
	public static void saveObject(Context context, String key, Object object) {
		// The object must be Serializable; otherwise writeObject throws, the error is printed and
		// nothing is saved.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			oos.close();
			// commit writes synchronously before returning.
			prefs(context).edit()
					.putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT))
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取对象，未保存过时返回默认值
	 */
	public static Object getObject(Context context, String key, Object defValue) {
		// A missing key returns defValue without trying to decode anything.
		String text = prefs(context).getString(key, null);
		if (text == null) {
			return defValue;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(text, Base64.DEFAULT)));
			Object object = ois.readObject();
			ois.close();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return defValue;
		}
	}

	public static List<String> getHistory(String key) {
		List<String> list = new ArrayList<String>();
		try {
			// A missing key reads as "[]", so the result is an empty list, never null.
			JSONArray array = new JSONArray(preferences.getString(key, "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (Exception e) {
			// On corrupt JSON, entries read before the failure stay in the returned list.
			e.printStackTrace();
		}
		return list;
	}

	public static void saveHistory(String key, List<String> history) {
		// Replaces the whole stored list; the order in the list is the order kept.
		preferences.edit().putString(key, new JSONArray(history).toString()).commit();
	}

	public static void clearHistory(String key) {
		preferences.edit().remove(key).commit();
	}
}
