// Stand-in for the Baidu Trace SDK's track smoothing options (a remote track service that can't be
// had). The stand-in service returns the points as they were recorded, so the options are not kept.
package com.baidu.trace.model;

public class ProcessOption {

	public void setRadiusThreshold(int radiusThreshold) {
	}

	public void setTransportMode(TransportMode transportMode) {
	}

	public void setNeedMapMatch(boolean needMapMatch) {
	}
}
