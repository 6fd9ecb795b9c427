/*
 * Holds the three marker icons for track maps in static fields. They stay null until init loads
 * them from drawable resources.
 */
package com.garbedor.expiredfoodcommon.util;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.garbedor.expiredfoodcommon.R;

/**
 * 轨迹地图上用到的图标
 */
public class BitmapUtil {

	/** 起点 */
	public static BitmapDescriptor bmStart = null;
	/** 终点 */
	public static BitmapDescriptor bmEnd = null;
	/** 行驶方向箭头 */
	public static BitmapDescriptor bmArrowPoint = null;

	/**
	 * Must run before any marker uses these fields; calling it again simply reloads the icons.
	 */
	public static void init() {
		bmStart = BitmapDescriptorFactory.fromResource(R.drawable.icon_start);
		bmEnd = BitmapDescriptorFactory.fromResource(R.drawable.icon_end);
		bmArrowPoint = BitmapDescriptorFactory.fromResource(R.drawable.icon_point);
	}
}
