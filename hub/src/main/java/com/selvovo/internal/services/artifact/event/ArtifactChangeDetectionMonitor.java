package com.selvovo.internal.services.artifact.event;

/**
 * Allows tracking of various events in the change detection process.
 */
public abstract class ArtifactChangeDetectionMonitor {

	public void searchStarted(PartitionChangeDetections changeDetections) {
	}

	public void searchFailed(PartitionChangeDetections changeDetections) {
	}

	public void searchCompletedSuccessfully(PartitionChangeDetections changeDetections) {
	}
	
	public void searchAborted(PartitionChangeDetections changeDetections) {
	}

}
