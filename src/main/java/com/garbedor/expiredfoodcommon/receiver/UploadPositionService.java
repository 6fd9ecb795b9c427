/*
 * An Android service whose only override returns null from onBind, so clients cannot bind to it.
 */
package com.garbedor.expiredfoodcommon.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 上传定位服务
 * 
 * 
 */
public class UploadPositionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
