// Stand-in for the Baidu Trace SDK's ways of travel (a remote track service that can't be had).
package com.baidu.trace.model;

public enum TransportMode {
	driving
}
