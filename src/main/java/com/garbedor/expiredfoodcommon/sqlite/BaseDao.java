/*
 * Generic base for table access. The constructor takes a Context but keeps nothing from it.
 */
package com.garbedor.expiredfoodcommon.sqlite;

import android.content.Context;

/**
 * 数据表访问的基类，T 为行对象的类型
 */
public class BaseDao<T> {

	public BaseDao(Context context) {
	}
}
