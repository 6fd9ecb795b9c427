// Stand-in for the Baidu Trace SDK's recorded location (a remote track service that can't be had).
package com.baidu.trace.model;

public class LatLng {

	private final double latitude;
	private final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
