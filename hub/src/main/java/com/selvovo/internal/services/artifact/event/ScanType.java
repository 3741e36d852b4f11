/*
 * Kinds of scan, each flagged as full or not; only regular detection is not a full scan.
 */
package com.selvovo.internal.services.artifact.event;

public enum ScanType {
	REQUESTED_FULL_SCAN(true), PERIODIC_FULL_SCAN(true), REGULAR_DETECTION(false);
	
	private final boolean isFullScan;
	
	private ScanType(boolean isFullScan) {
		this.isFullScan = isFullScan;
	}
	
	public boolean isFullScan() {
		return isFullScan;
	}
}
