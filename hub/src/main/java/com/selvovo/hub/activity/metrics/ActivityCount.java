/*
 * Immutable value pairing an activity participant id with created and updated artifact totals. It
 * is the element type returned by the sum methods of both the metrics service and the storage
 * service.
 */
package com.selvovo.hub.activity.metrics;

import static com.google.common.base.Preconditions.checkNotNull;

public class ActivityCount {
	private final String activityParticipantId;
	private final long artifactsCreated;
	private final long artifactsUpdated;

	public static ActivityCount create(String acitivyParticipantId, long artifactsCreated, long artifactsUpdated) {
		return new ActivityCount(acitivyParticipantId, artifactsCreated, artifactsUpdated);
	}

	/**
	 * Only the id is checked, and a null id throws NullPointerException with the given message;
	 * both counts are stored as given.
	 */
	private ActivityCount(String activityParticipantId, long artifactsCreated, long artifactsUpdated) {
		this.activityParticipantId = checkNotNull(activityParticipantId, "activityParticipantId must be provided");
		this.artifactsCreated = artifactsCreated;
		this.artifactsUpdated = artifactsUpdated;
	}

	public String getActivityParticipantId() {
		return activityParticipantId;
	}

	public long getArtifactsCreated() {
		return artifactsCreated;
	}

	public long getArtifactsUpdated() {
		return artifactsUpdated;
	}
}
