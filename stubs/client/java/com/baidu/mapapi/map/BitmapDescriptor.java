// Stand-in for the Baidu map SDK's marker image (the map is a renderer that can't be had): it only
// names the drawable resource it was made from, since nothing is drawn.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
