/*
 * Adds no behaviour of its own; every storage operation comes from BaseDao, which is built from
 * the given Context.
 */
package com.garbedor.expiredfoodcommon.model;

import android.content.Context;

import com.garbedor.expiredfoodcommon.sqlite.BaseDao;

/**
 * Binds BaseDao to MessageModel rows.
 */
public class MessageDao extends BaseDao<MessageModel> {

	public MessageDao(Context context) {
		super(context);
	}
}
