// Stand-in for the Baidu Trace SDK's request base (a remote track service that can't be had): the tag
// and the service a request belongs to.
package com.baidu.trace.model;

public class BaseRequest {

	private int tag;
	private long serviceId;

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setServiceId(long serviceId) {
		this.serviceId = serviceId;
	}
}
