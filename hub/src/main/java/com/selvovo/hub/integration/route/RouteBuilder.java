/*
 * Mutable builder for Route that starts with no sources, no targets and no no-match strategy, or
 * with a snapshot of an existing route; each setter replaces one field, and create hands the
 * current values to the Route constructor.
 */
package com.selvovo.hub.integration.route;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class RouteBuilder {
	private List<RouteSource> routeSources;
	private List<RouteTarget> routeTargets;
	private Optional<NoMatchConditionalRouteStrategy> noMatchStrategy;

	RouteBuilder() {
		routeSources = ImmutableList.of();
		routeTargets = ImmutableList.of();
		noMatchStrategy = Optional.empty();
	}

	RouteBuilder(Route route) {
		this.routeSources = ImmutableList.copyOf(route.getRouteSources());
		this.routeTargets = ImmutableList.copyOf(route.getRouteTargets());
		this.noMatchStrategy = route.getNoMatchStrategy();
	}

	/**
	 * The lists held here are immutable, and setters replace them rather than mutate them, so
	 * repeated create calls or later setter calls never change a Route already built.
	 */
	public Route create() {
		return new Route(routeSources, routeTargets, noMatchStrategy);
	}

	public List<RouteSource> getRouteSources() {
		return routeSources;
	}

	public RouteBuilder routeSources(List<RouteSource> routeSources) {
		// ImmutableList.copyOf takes a snapshot and rejects null elements, so a caller changing
		// its own list afterwards does not affect the builder.
		this.routeSources = ImmutableList
				.copyOf(checkNotNull((Collection<RouteSource>) routeSources, "Must provide routeSources"));
		return this;
	}

	public List<RouteTarget> getRouteTargets() {
		return routeTargets;
	}

	public RouteBuilder routeTargets(List<RouteTarget> routeTargets) {
		this.routeTargets = ImmutableList
				.copyOf(checkNotNull((Collection<RouteTarget>) routeTargets, "Must provide routeTargets"));
		return this;
	}

	public Optional<NoMatchConditionalRouteStrategy> getNoMatchStrategy() {
		return noMatchStrategy;
	}

	public RouteBuilder noMatchStrategy(Optional<NoMatchConditionalRouteStrategy> noMatchStrategy) {
		this.noMatchStrategy = checkNotNull(noMatchStrategy, "Must provide noMatchStrategy");
		return this;
	}

	public RouteBuilder noMatchStrategy(NoMatchConditionalRouteStrategy noMatchStrategy) {
		this.noMatchStrategy = Optional.of(checkNotNull(noMatchStrategy, "Must provide noMatchStrategy"));
		return this;
	}
}
