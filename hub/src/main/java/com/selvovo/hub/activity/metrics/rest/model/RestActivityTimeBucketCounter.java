/*
 * One time bucket of activity as sent over REST: the bucket's start and end instants, the
 * integration, target repository and artifact model it counts, and how many artifacts were created
 * and updated within it. All fields are final and read only through getters.
 */
package com.selvovo.hub.activity.metrics.rest.model;

import java.time.Instant;

public class RestActivityTimeBucketCounter {

	private final Instant startTime;
	private final Instant endTime;
	private final String integrationId;
	private final String artifactModelId;
	private final String targetRepositoryId;
	private final long artifactsCreated;
	private final long artifactsUpdated;
	
	/**
	 * The parameter order puts targetRepositoryId before artifactModelId, the reverse of the field
	 * order. Because both are strings, a positional caller that swaps them compiles fine and
	 * silently exchanges the two ids. ActivityMetricsConverter passes them in parameter order.
	 */
	public RestActivityTimeBucketCounter(Instant startTime, Instant endTime, String integrationId, String targetRepositoryId, String artifactModelId, long artifactsCreated,
			long artifactsUpdated) {
		super();
		this.startTime = startTime;
		this.endTime = endTime;
		this.integrationId = integrationId;
		this.artifactModelId = artifactModelId;
		this.targetRepositoryId = targetRepositoryId;
		this.artifactsCreated = artifactsCreated;
		this.artifactsUpdated = artifactsUpdated;
	}
	
	public Instant getStartTime() {
		return startTime;
	}
	public Instant getEndTime() {
		return endTime;
	}
	public String getIntegrationId() {
		return integrationId;
	}
	public String getTargetRepositoryId() {
		return targetRepositoryId;
	}
	public String getArtifactModelId() {
		return artifactModelId;
	}
	public long getArtifactsCreated() {
		return artifactsCreated;
	}
	public long getArtifactsUpdated() {
		return artifactsUpdated;
	}
}
