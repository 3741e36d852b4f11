/*
 * Mutable builder for Routing that collects the flowing flag, an ordered route list and optional
 * matching and filter settings, then passes them to the Routing constructor in create. It starts
 * with artifacts flowing and nothing else set, or with a copy of an existing routing's values.
 */
package com.selvovo.hub.integration.route;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class RoutingBuilder {
	private boolean areArtifactsFlowing = true;
	/**
	 * Kept as a mutable ArrayList so route can append to it; Routing copies it on each create
	 * call, so routes added after create do not reach routings already built.
	 */
	private List<Route> routes = new ArrayList<>();
	private Optional<ArtifactMatching> artifactMatching = Optional.empty();
	private Optional<RoutingFilter> routingFilter = Optional.empty();

	RoutingBuilder() {}

	RoutingBuilder(
			boolean areArtifactsFlowing,
			List<Route> routes,
			Optional<ArtifactMatching> artifactMatching,
			Optional<RoutingFilter> routingFilter) {
		this.areArtifactsFlowing = areArtifactsFlowing;
		// A fresh ArrayList is needed because Routing.copy passes its immutable list, and route
		// would otherwise fail when appending to it.
		this.routes = new ArrayList<>(checkNotNull(routes));
		this.artifactMatching = checkNotNull(artifactMatching);
		this.routingFilter = checkNotNull(routingFilter);
	}

	public RoutingBuilder areArtifactsFlowing(boolean areArtifactsFlowing) {
		this.areArtifactsFlowing = areArtifactsFlowing;
		return this;
	}

	public RoutingBuilder route(Route route) {
		checkNotNull(route, "must provide route");
		this.routes.add(route);
		return this;
	}

	public RoutingBuilder routes(List<Route> routes) {
		checkNotNull(routes, "must provide routes");
		this.routes = new ArrayList<>(routes);
		return this;
	}

	public RoutingBuilder artifactMatching(ArtifactMatching artifactMatching) {
		checkNotNull(artifactMatching, "must provide artifactMatching");
		this.artifactMatching = Optional.of(artifactMatching);
		return this;
	}

	public RoutingBuilder artifactMatching(Optional<ArtifactMatching> artifactMatching) {
		this.artifactMatching = checkNotNull(artifactMatching, "must provide artifactMatching");
		return this;
	}

	public RoutingBuilder routingFilter(RoutingFilter routingFilter) {
		checkNotNull(routingFilter);
		this.routingFilter = Optional.of(routingFilter);
		return this;
	}

	public RoutingBuilder routingFilter(Optional<RoutingFilter> routingFilter) {
		this.routingFilter = checkNotNull(routingFilter);
		return this;
	}

	public Routing create() {
		return new Routing(areArtifactsFlowing, routes, artifactMatching, routingFilter);
	}
}
