// Stand-in for the Baidu Trace SDK's track smoothing options (a remote track service that can't be
// had). The stand-in service returns the points as they were recorded, so the options are only kept.
package com.baidu.trace.model;

public class ProcessOption {

	private int radiusThreshold;
	private TransportMode transportMode;
	private boolean needMapMatch;

	public void setRadiusThreshold(int radiusThreshold) {
		this.radiusThreshold = radiusThreshold;
	}

	public void setTransportMode(TransportMode transportMode) {
		this.transportMode = transportMode;
	}

	public void setNeedMapMatch(boolean needMapMatch) {
		this.needMapMatch = needMapMatch;
	}
}
