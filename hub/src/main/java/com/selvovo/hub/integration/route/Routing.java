package com.selvovo.hub.integration.route;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Schema;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Describes how artifacts in a system should be routed from one place to another. Note that a {@link Routing} is
 * directed, so that e.g., artifacts in GitHub may be transformed and routed to JIRA, but not vice versa.
 * 
 */
public class Routing {
	/**
	 * Whether artifacts should be mirrored from the containing system to this system. If this is true, they will be
	 * mirrored.
	 */
	private final boolean areArtifactsFlowing;

	/** The routes that describe how artifacts should be mirrored to a destination. */
	private final List<Route> routes;

	@Nullable
	private final ArtifactMatching artifactMatching;

	@Nullable
	private final RoutingFilter routingFilter;

	/**
	 * Create a new {@link RoutingBuilder}.
	 */
	public static RoutingBuilder builder() {
		return new RoutingBuilder();
	}

	/**
	 * Create a {@link Routing} to route all artifacts from the containing system the target collection in the new
	 * system.
	 * 
	 * @param targetCollectionPartitionId
	 *            the id of the target collection partition
	 * @param containmentSchema
	 *            the projection specification for fields that should be contained in the target system
	 * @return a {@link Routing} routing artifacts to the target collection
	 */
	public static Routing routeAllTo(String targetCollectionPartitionId, Schema containmentSchema) {
		checkNotNull(targetCollectionPartitionId, "Must provide targetCollectionPartitionId");
		checkNotNull(containmentSchema, "Must provide a containmentSchema");
		// Flowing is on, with one route that has no sources, so appliesToWholeCollection() is true
		// for the result.
		return new Routing(true, //
				Collections.singletonList(
						Route.builder()
								.routeTargets(ImmutableList.of(
										new RouteTarget(targetCollectionPartitionId, Optional.empty(), containmentSchema)))
								.create()), //
				Optional.empty(), Optional.empty());
	}

	/**
	 * Note that {@link RoutingBuilder} should be used to create {@link Routing}s in normal cases, so that they are given any
	 * required context.
	 */
	Routing( // package
			boolean areArtifactsFlowing,
			List<Route> routes,
			@NonNull Optional<ArtifactMatching> artifactMatching,
			@NonNull Optional<RoutingFilter> routingFilter) {
		this.areArtifactsFlowing = areArtifactsFlowing;
		// Immutable copy, so a RoutingBuilder's mutable list can keep changing without affecting
		// this routing.
		this.routes = ImmutableList.copyOf(checkNotNull(routes, "Must provide routes"));
		// The Optionals are taken as non-null; an empty one is stored as null.
		this.artifactMatching = artifactMatching.orElse(null);
		this.routingFilter = routingFilter.orElse(null);
	}

	/**
	 * Whether artifacts should be mirrored from the containing system to this system. If this is true, they will be
	 * mirrored.
	 * 
	 * @return true if artifacts should flow from the containing system to this one.
	 */
	public boolean areArtifactsFlowing() {
		return areArtifactsFlowing;
	}

	/** The routes that describe how artifacts should be mirrored to a destination. */
	public List<Route> getRoutes() {
		return routes;
	}

	/**
	 * Determine whether this {@link Routing} applies to the entire collection.
	 * 
	 * @return true if this applies to the entire collection
	 */
	public boolean appliesToWholeCollection() {
		// True only for exactly one route with no sources; two whole-collection routes, or zero
		// routes, give false.
		return routes.size() == 1 && routes.get(0).appliesToWholeCollection();
	}

	/** How artifacts should be matched with those in the target system. */
	public Optional<ArtifactMatching> getArtifactMatching() {
		return Optional.ofNullable(artifactMatching);
	}

	/**
	 * Get the filter for this routing. Artifacts that do not match this filter will not be considered for inclusion in
	 * this routing.
	 */
	public Optional<RoutingFilter> getRoutingFilter() {
		return Optional.ofNullable(routingFilter);
	}

	/** Create a new {@link RoutingBuilder} with the current values of this route. */
	public RoutingBuilder copy() {
		// The builder copies routes into a fresh ArrayList, so editing it leaves this routing
		// unchanged.
		return new RoutingBuilder(this.areArtifactsFlowing, this.routes, getArtifactMatching(), getRoutingFilter());
	}

	@Override
	public String toString() {
		// Matching and filter settings are left out of the string form.
		return MoreObjects.toStringHelper(Routing.class) //
				.add("areArtifactsFlowing", areArtifactsFlowing) //
				.add("routes", routes) //
				.toString();
	}
}
