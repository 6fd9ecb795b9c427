// Stand-in for the Baidu map SDK's overlay (the map is a renderer that can't be had): something kept on
// the map until it is removed or the map is cleared.
package com.baidu.mapapi.map;

public class Overlay {

	BaiduMap map;

	public void remove() {
		if (map != null) {
			map.getOverlays().remove(this);
			map = null;
		}
	}
}
