/*
 * Mutable builder that collects a filter's dates and optional ids through chained setters, then
 * passes them to the ActivityMetricsFilter constructor in create. Setters can be called in any
 * order and repeated, and the last value wins.
 */
package com.selvovo.hub.activity.metrics;

import static com.google.common.base.Preconditions.checkNotNull;

import java.time.LocalDate;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class ActivityMetricsFilterBuilder {

	@Nullable
	private LocalDate startDate;
	@Nullable
	private LocalDate endDate;
	/**
	 * Ids start empty, so a filter built without calling their setters leaves that criterion
	 * unset.
	 */
	private Optional<String> integrationId = Optional.empty();
	private Optional<String> targetRepositoryId = Optional.empty();
	private Optional<String> artifactModelId = Optional.empty();

	ActivityMetricsFilterBuilder() {
		// hidden constructor
	}

	public ActivityMetricsFilterBuilder startDate(LocalDate startDate) {
		this.startDate = checkNotNull(startDate);
		return this;
	}

	public ActivityMetricsFilterBuilder endDate(LocalDate endDate) {
		this.endDate = checkNotNull(endDate);
		return this;
	}

	public ActivityMetricsFilterBuilder integrationId(String integrationId) {
		checkNotNull(integrationId);
		this.integrationId = Optional.of(integrationId);
		return this;
	}

	public ActivityMetricsFilterBuilder targetRepositoryId(String targetRepositoryId) {
		checkNotNull(targetRepositoryId);
		this.targetRepositoryId = Optional.of(targetRepositoryId);
		return this;
	}

	public ActivityMetricsFilterBuilder artifactModelId(String modelId) {
		checkNotNull(modelId);
		this.artifactModelId = Optional.of(modelId);
		return this;
	}

	/**
	 * A missing date fails here with NullPointerException and its message. The date order is
	 * checked later in the filter constructor, where a start after the end throws
	 * IllegalArgumentException.
	 */
	public ActivityMetricsFilter create() {
		return new ActivityMetricsFilter(checkNotNull(startDate, "Must provide a startDate"), checkNotNull(endDate,
				"Must provide an endDate"), integrationId, targetRepositoryId, artifactModelId);
	}
}
