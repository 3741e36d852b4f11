/*
 * Immutable query for activity metrics, made of a required start and end date plus three optional
 * ids that narrow results by integration, target repository and artifact model. Instances are
 * built through ActivityMetricsFilterBuilder, and copy turns a filter back into a builder so that
 * single fields can be changed.
 */
package com.selvovo.hub.activity.metrics;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import java.time.LocalDate;
import java.util.Optional;

public class ActivityMetricsFilter {

	private final LocalDate startDate;
	private final LocalDate endDate;
	private final Optional<String> integrationId;
	private final Optional<String> targetRepositoryId;
	private final Optional<String> artifactModelId;

	public static ActivityMetricsFilterBuilder builder() {
		return new ActivityMetricsFilterBuilder();
	}

	/**
	 * Package-private, so callers outside the package go through the builder. Every argument must
	 * be non-null, and an absent id is an empty Optional rather than null.
	 */
	ActivityMetricsFilter(LocalDate startDate, LocalDate endDate, Optional<String> integrationId,
			Optional<String> targetRepositoryId, Optional<String> artifactModelId) {
		this.startDate = checkNotNull(startDate);
		this.endDate = checkNotNull(endDate);
		this.integrationId = checkNotNull(integrationId);
		this.targetRepositoryId = checkNotNull(targetRepositoryId);
		this.artifactModelId = checkNotNull(artifactModelId);

		// Equal dates pass; a start that falls a day after the end throws
		// IllegalArgumentException.
		checkArgument(!startDate.isAfter(endDate), "Start date must be on or before end date");
	}

	public LocalDate getStartDate() {
		return startDate;
	}

	public LocalDate getEndDate() {
		return endDate;
	}

	public Optional<String> getIntegrationId() {
		return integrationId;
	}

	public Optional<String> getTargetRepositoryId() {
		return targetRepositoryId;
	}

	public Optional<String> getArtifactModelId() {
		return artifactModelId;
	}
	
	/**
	 * Returns a new builder preloaded with this filter's values. Each present id is passed to the
	 * matching setter through map, and an empty one leaves the builder's default empty Optional.
	 */
	public ActivityMetricsFilterBuilder copy() {
		ActivityMetricsFilterBuilder builder = builder().startDate(startDate).endDate(endDate);	
		
		integrationId.map(integrationId -> builder.integrationId(integrationId));
		targetRepositoryId.map(targetRepositoryId -> builder.targetRepositoryId(targetRepositoryId));
		artifactModelId.map(modelId -> builder.artifactModelId(modelId));
		
		return builder;
	}
}
