/*
 * Value object for one route in the usage overview, pairing source and target collections with
 * their project endpoints, an artifactsFlowing flag and an optional no-match strategy. The
 * constructor checks four of the references for null. The getters return the stored objects
 * directly.
 */
package com.selvovo.hub.activity.metrics.usage;

import java.util.List;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A route between a source and a target collection, together with the projects included at each end of the route.
 */
public class UsageOverviewIntegrationRoute {
	@NonNull
	private final UsageOverviewNameIdPair sourceCollection;
	@NonNull
	private final UsageOverviewNameIdPair targetCollection;
	private final boolean artifactsFlowing;
	@NonNull
	private final List<UsageOverviewIntegrationRouteEndpoint> sourceProjects;
	@NonNull
	private final List<UsageOverviewIntegrationRouteEndpoint> targetProjects;
	/**
	 * The only reference allowed to be null; the constructor stores it without a check.
	 */
	@Nullable
	private final UsageOverviewIntegrationRouteNoMatchStrategy noMatchStrategy;

	@NonNull
	public UsageOverviewNameIdPair getSourceCollection() {
		return sourceCollection;
	}

	@NonNull
	public UsageOverviewNameIdPair getTargetCollection() {
		return targetCollection;
	}

	public boolean isArtifactsFlowing() {
		return artifactsFlowing;
	}

	@NonNull
	public List<UsageOverviewIntegrationRouteEndpoint> getSourceProjects() {
		return sourceProjects;
	}

	@NonNull
	public List<UsageOverviewIntegrationRouteEndpoint> getTargetProjects() {
		return targetProjects;
	}

	@Nullable
	public UsageOverviewIntegrationRouteNoMatchStrategy getNoMatchStrategy() {
		return noMatchStrategy;
	}

	public UsageOverviewIntegrationRoute(@NonNull UsageOverviewNameIdPair sourceCollection,
			@NonNull UsageOverviewNameIdPair targetCollection, boolean artifactsFlowing,
			@NonNull List<UsageOverviewIntegrationRouteEndpoint> sourceProjects,
			@NonNull List<UsageOverviewIntegrationRouteEndpoint> targetProjects,
			@Nullable UsageOverviewIntegrationRouteNoMatchStrategy noMatchStrategy) {
		// The checks run in this order, so with several nulls the exception names the first of
		// source collection, target collection, source projects and target projects.
		if (sourceCollection == null) {
			throw new NullPointerException("sourceCollection is marked non-null but is null");
		}
		if (targetCollection == null) {
			throw new NullPointerException("targetCollection is marked non-null but is null");
		}
		if (sourceProjects == null) {
			throw new NullPointerException("sourceProjects is marked non-null but is null");
		}
		if (targetProjects == null) {
			throw new NullPointerException("targetProjects is marked non-null but is null");
		}
		this.sourceCollection = sourceCollection;
		this.targetCollection = targetCollection;
		this.artifactsFlowing = artifactsFlowing;
		// Both project lists are kept by reference, not copied, so a caller that changes its list
		// after construction changes what the getters return.
		this.sourceProjects = sourceProjects;
		this.targetProjects = targetProjects;
		this.noMatchStrategy = noMatchStrategy;
	}
}
