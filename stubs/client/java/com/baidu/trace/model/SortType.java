// Stand-in for the Baidu Trace SDK's sort orders (a remote track service that can't be had).
package com.baidu.trace.model;

public enum SortType {
	asc
}
