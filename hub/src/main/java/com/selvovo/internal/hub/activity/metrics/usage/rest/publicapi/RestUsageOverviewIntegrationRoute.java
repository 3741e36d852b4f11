/*
 * REST view of one integration route: the source and target collections, a flag for whether
 * artifacts are flowing, the source and target project endpoints, and an optional no-match
 * strategy. The constructor wraps both collections in name/ID pairs. It converts each endpoint
 * list element by element through the list overload of toRest and then freezes the result with
 * ImmutableList.copyOf. The no-match strategy goes through a null-tolerant overload, so a route
 * without one keeps null rather than failing. All fields are final, and the getters only return
 * them.
 */
package com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.activity.metrics.usage.UsageOverviewIntegrationRoute;
import com.selvovo.hub.activity.metrics.usage.UsageOverviewIntegrationRouteEndpoint;
import com.selvovo.hub.activity.metrics.usage.UsageOverviewIntegrationRouteNoMatchStrategy;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

@Schema(name = "UsageOverviewIntegrationRoute", description = "Integration routes.")
public class RestUsageOverviewIntegrationRoute {

	@Schema(description = "The source collection name and ID.")
	@NonNull
	private final RestUsageOverviewNameIdPair sourceCollection;
	@Schema(description = "The target collection name and ID.")
	@NonNull
	private final RestUsageOverviewNameIdPair targetCollection;
	@Schema(description = "A boolean stating whether artifacts are flowing.")
	private final boolean artifactsFlowing;
	@Schema(description = "The list of source projects.")
	@NonNull
	private final List<RestUsageOverviewIntegrationRouteEndpoint> sourceProjects;
	@Schema(description = "The list of target projects.")
	@NonNull
	private final List<RestUsageOverviewIntegrationRouteEndpoint> targetProjects;

	@Schema(description = "The conditional routing strategy for when none of the filters are matched.")
	@Nullable
	private final RestUsageOverviewIntegrationRouteNoMatchStrategy noMatchStrategy;

	public RestUsageOverviewIntegrationRoute(UsageOverviewIntegrationRoute usageOverviewIntegrationRoute) {
		// Both collection pairs are built unconditionally, so the domain route must supply
		// non-null source and target collections.
		this.sourceCollection = new RestUsageOverviewNameIdPair(usageOverviewIntegrationRoute.getSourceCollection());
		this.targetCollection = new RestUsageOverviewNameIdPair(usageOverviewIntegrationRoute.getTargetCollection());
		this.artifactsFlowing = usageOverviewIntegrationRoute.isArtifactsFlowing();
		// The mapped list from toRest is mutable; copyOf freezes it so callers of the getter
		// cannot change the route's endpoints.
		this.sourceProjects = ImmutableList.copyOf(toRest(usageOverviewIntegrationRoute.getSourceProjects()));
		this.targetProjects = ImmutableList.copyOf(toRest(usageOverviewIntegrationRoute.getTargetProjects()));
		// The argument's static type picks the nullable overload; a missing strategy becomes null
		// here instead of throwing.
		this.noMatchStrategy = toRest(usageOverviewIntegrationRoute.getNoMatchStrategy());
	}

	/**
	 * Returns null for a null strategy, otherwise wraps it. This is the only path in the class
	 * that allows an absent value.
	 */
	@Nullable
	private RestUsageOverviewIntegrationRouteNoMatchStrategy toRest(
			@Nullable UsageOverviewIntegrationRouteNoMatchStrategy state) {
		return state == null ? null : new RestUsageOverviewIntegrationRouteNoMatchStrategy(state);
	}

	/**
	 * Maps each domain endpoint through the REST endpoint constructor, in order. A null list would
	 * throw when stream() is called, so both project lists must be present, even if empty.
	 */
	private List<RestUsageOverviewIntegrationRouteEndpoint> toRest(List<UsageOverviewIntegrationRouteEndpoint> state) {
		return state.stream().map(RestUsageOverviewIntegrationRouteEndpoint::new).collect(Collectors.toList());

	}

	@NonNull
	public RestUsageOverviewNameIdPair getSourceCollection() {
		return sourceCollection;
	}

	@NonNull
	public RestUsageOverviewNameIdPair getTargetCollection() {
		return targetCollection;
	}

	public boolean isArtifactsFlowing() {
		return artifactsFlowing;
	}

	@NonNull
	public List<RestUsageOverviewIntegrationRouteEndpoint> getSourceProjects() {
		return sourceProjects;
	}

	@NonNull
	public List<RestUsageOverviewIntegrationRouteEndpoint> getTargetProjects() {
		return targetProjects;
	}

	@Nullable
	public RestUsageOverviewIntegrationRouteNoMatchStrategy getNoMatchStrategy() {
		return noMatchStrategy;
	}

}
