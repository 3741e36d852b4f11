/*
 * Immutable record of how many artifacts were created and updated for one integration, target
 * repository and artifact model in a window from startTime to endTime. Instances are what the
 * storage service stores and lists, and ActivityMetrics carries lists of them. The constructor
 * rejects nulls, negative counts, and windows that are empty or reversed.
 */
package com.selvovo.hub.activity.metrics;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;

import java.time.Instant;

public class ActivityTimeBucketCounter {

	/**
	 * Static factory; the private constructor does all validation.
	 */
	public static ActivityTimeBucketCounter create(String integrationId, String targetRepositoryId,
			String artifactModelId, Instant startTime, Instant endTime, long artifactsCreated, long artifactsUpdated) {
		return new ActivityTimeBucketCounter(integrationId, targetRepositoryId, artifactModelId, startTime, endTime,
				artifactsCreated, artifactsUpdated);
	}

	private final Instant startTime;
	private final Instant endTime;
	private final String integrationId;
	private final String targetRepositoryId;
	private final String artifactModelId;
	private final long artifactsCreated;
	private final long artifactsUpdated;

	public String getIntegrationId() {
		return integrationId;
	}

	public String getTargetRepositoryId() {
		return targetRepositoryId;
	}

	public String getArtifactModelId() {
		return artifactModelId;
	}
	
	public Instant getStartTime() {
		return startTime;
	}

	public Instant getEndTime() {
		return endTime;
	}

	public long getArtifactsCreated() {
		return artifactsCreated;
	}

	public long getArtifactsUpdated() {
		return artifactsUpdated;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(ActivityTimeBucketCounter.class).add("integrationId", integrationId)
				.add("targetRepositoryId", targetRepositoryId).add("artifactModelId", artifactModelId)
				.add("startTime", startTime).add("endTime", endTime).add("artifactsCreated", artifactsCreated)
				.add("artifactsUpdated", artifactsUpdated).toString();
	}

	private ActivityTimeBucketCounter(String integrationId, String targetRepositoryId, String artifactModelId,
			Instant startTime, Instant endTime, long artifactsCreated, long artifactsUpdated) {
		// Each null reference throws NullPointerException with its message before any range check
		// runs.
		this.integrationId =checkNotNull(integrationId, "Must provide integrationId");
		this.targetRepositoryId =checkNotNull(targetRepositoryId, "Must provide targetRepositoryId");
		this.artifactModelId =checkNotNull(artifactModelId, "Must provide artifactModelId");
		this.startTime = checkNotNull(startTime, "Must provide startTime");
		this.endTime = checkNotNull(endTime, "Must provide endTime");
		this.artifactsCreated = artifactsCreated;
		this.artifactsUpdated = artifactsUpdated;
		
		// These checks run after the fields are assigned, but a failure throws before the object
		// is returned.
		checkArgument(artifactsCreated >= 0, "artifactsCreated must be >= 0");
		checkArgument(artifactsUpdated >= 0, "artifactsUpdated must be >= 0");
		// isBefore is strict, so equal start and end times throw IllegalArgumentException, while a
		// window one second long passes.
		checkArgument(startTime.isBefore(endTime), "startTime must be before endTime");
	}

}
