/*
 * Sets up the shared image loader with default settings once per process, before any screen or
 * adapter asks it to display an image.
 */
package com.garbedor.expiredfoodcommon;

import android.app.Application;

import com.garbedor.expiredfoodcommon.util.SystemHelper;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用启动时初始化图片加载器，各界面随后即可显示图片
 */
public class ExpiredFoodApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SystemHelper.imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}
}
