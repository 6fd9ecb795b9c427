/*
 * Converts track-service coordinates to the map SDK's LatLng type.
 */
package com.garbedor.expiredfoodcommon.util;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图坐标转换
 */
public class MapUtil {

	/**
	 * 轨迹服务的坐标转为地图坐标（查询时已指定输出百度经纬度，数值不变）
	 */
	public static LatLng convertTrace2Map(com.baidu.trace.model.LatLng traceLatLng) {
		// Copies latitude and longitude as they are; no datum shift is applied.
		return new LatLng(traceLatLng.getLatitude(), traceLatLng.getLongitude());
	}
}
