// Stand-in for the Baidu Trace SDK's answer listener (a remote track service that can't be had); the
// app overrides the answers it wants.
package com.baidu.trace.api.track;

public abstract class OnTrackListener {

	public void onHistoryTrackCallback(HistoryTrackResponse response) {
	}

	public void onDistanceCallback(DistanceResponse response) {
	}

	public void onLatestPointCallback(LatestPointResponse response) {
	}
}
