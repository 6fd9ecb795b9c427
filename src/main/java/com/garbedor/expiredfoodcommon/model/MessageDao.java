package com.garbedor.expiredfoodcommon.model;

import android.content.Context;

import com.garbedor.expiredfoodcommon.sqlite.BaseDao;

/**
 * Binds BaseDao to MessageMod rows.
 */
public class MessageDao extends BaseDao<MessageMod> {

	public MessageDao(Context context) {
		super(context);
	}
}
