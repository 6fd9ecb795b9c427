// Stand-in for the Baidu Trace SDK's gap filling modes (a remote track service that can't be had).
package com.baidu.trace.api.track;

public enum SupplementMode {
	no_supplement
}
