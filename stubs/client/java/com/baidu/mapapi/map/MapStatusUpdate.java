// Stand-in for the Baidu map SDK's camera change (the map is a renderer that can't be had): either a
// whole new state, or a box to centre on, keeping the zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

	private final MapStatus status;
	private final LatLngBounds bounds;

	MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
		this.status = status;
		this.bounds = bounds;
	}

	MapStatus applyTo(MapStatus current) {
		if (status != null) {
			return status;
		}
		return new MapStatus(bounds.getCenter(), current == null ? 0 : current.zoom);
	}
}
