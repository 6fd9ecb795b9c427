/*
 * Helpers for track queries: the current time in whole seconds, a check for an unset (0,0)
 * coordinate, and a heading angle between two points.
 */
package com.garbedor.expiredfoodcommon.util;

import com.baidu.mapapi.model.LatLng;

/**
 * 轨迹查询用的公共方法
 */
public class CommonUtil {

	/**
	 * 当前时间（秒）
	 */
	public static long getCurrentTime() {
		// Integer division drops the milliseconds; it does not round.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 是否为未定位的零点坐标
	 */
	public static boolean isZeroPoint(double latitude, double longitude) {
		// Both coordinates must be within 1e-6 degrees of zero; a point on just one axis is not
		// counted.
		return Math.abs(latitude) < 1e-6 && Math.abs(longitude) < 1e-6;
	}

	/**
	 * 从 from 到 to 的行驶方向：相对正北的角度（度），顺时针为正
	 */
	public static double getAngle(LatLng from, LatLng to) {
		// atan2(dLng, dLat) gives 0 for due north, 90 for due east and -90 for due west, in the
		// range -180 to 180. Degrees of longitude and latitude are treated as equal lengths: from
		// (0,0) to (1,1) gives 45.
		return Math.toDegrees(Math.atan2(to.longitude - from.longitude, to.latitude - from.latitude));
	}
}
