// Stand-in for the Baidu Trace SDK's request base (a remote track service that can't be had). The tag and
// the service only tell requests apart on the real service, so they are not kept.
package com.baidu.trace.model;

public class BaseRequest {

	public void setTag(int tag) {
	}

	public void setServiceId(long serviceId) {
	}
}
