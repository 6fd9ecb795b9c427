// Stand-in for the Baidu Trace SDK's track point (a remote track service that can't be had): where a
// vehicle was recorded.
package com.baidu.trace.api.track;

import com.baidu.trace.model.LatLng;

public class TrackPoint {

	private final LatLng location;

	public TrackPoint(LatLng location) {
		this.location = location;
	}

	public LatLng getLocation() {
		return location;
	}
}
