// Stand-in for the Baidu map SDK's marker image factory (the map is a renderer that can't be had).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
