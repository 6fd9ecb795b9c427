// Stand-in for the Baidu Trace SDK's coordinate systems (a remote track service that can't be had).
package com.baidu.trace.model;

public enum CoordType {
	bd09ll
}
