// Stand-in for the Baidu Trace SDK's track query (a remote track service that can't be had): the
// entity (vehicle), the time window in seconds, and the page (from 1) and page size.
package com.baidu.trace.api.track;

import com.baidu.trace.model.BaseRequest;
import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.ProcessOption;

public class HistoryTrackRequest extends BaseRequest {

	private String entityName;
	private long startTime;
	private long endTime;
	private int pageIndex = 1;
	private int pageSize = 100;

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	// smoothing and output options: the stand-in service returns the points as recorded, in the map's
	// coordinates, so they are not kept
	public void setProcessOption(ProcessOption processOption) {
	}

	public void setSupplementMode(SupplementMode supplementMode) {
	}

	public void setCoordTypeOutput(CoordType coordTypeOutput) {
	}

	public void setProcessed(boolean processed) {
	}
}
