package com.selvovo.hub.integration.route;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Describes how artifacts from one or more source locations should be inserted into one or more target locations. For
 * example, a {@link Route} may describe how GitHub issues from the "eclipse/m2e/issues" collection are transformed into
 * JIRA items and put into the "Open Source/M2E" project.
 * <p>
 * The result of this is that an artifact will be placed in a target collection defined by a {@link RouteTarget}, but
 * what the criteria for inclusion of an artifact are determined by the {@link RouteSource}s.
 * 
 */
public class Route {
	/** An empty list of route sources indicates this applies to all artifacts in a collection. */
	private final List<RouteSource> routeSources;
	private final List<RouteTarget> routeTargets;
	/**
	 * Null stands for an empty Optional; getNoMatchStrategy() wraps it back, and no public path
	 * exposes the null.
	 */
	private final NoMatchConditionalRouteStrategy noMatchStrategy; // when null, this indicates unconditional behavior

	/**
	 * Create a new {@link RouteBuilder}.
	 */
	public static RouteBuilder builder() {
		return new RouteBuilder();
	}

	/**
	 * Note that {@link RouteBuilder} should be used to create {@link Route}s in normal cases.
	 */
	Route( // package
			List<RouteSource> routeSources, List<RouteTarget> routeTargets,
			Optional<NoMatchConditionalRouteStrategy> noMatchStrategy) {
		// The lists are stored as given, not copied; RouteBuilder hands over immutable copies, but
		// direct package callers share their list.
		this.routeSources = checkNotNull(routeSources, "Must provide routeSources");
		this.routeTargets = checkNotNull(routeTargets, "Must provide routeTargets");
		// Takes an Optional so callers cannot pass null by accident; the unwrapped null is kept
		// internally.
		this.noMatchStrategy = checkNotNull(noMatchStrategy, "Must provide noMatchStrategy").orElse(null);
	}

	/**
	 * Get all {@link RouteSource}s and {@link RouteTarget}s used by this {@link Route}.
	 * 
	 * @see #getRouteSources()
	 * @see #getRouteTargets()
	 */
	public List<RouteEndpoint> getRouteEndpoints() {
		// Sources come first, then targets, in their original order; the result is a new list each
		// call.
		return Stream.concat(getRouteSources().stream(), getRouteTargets().stream()).collect(Collectors.toList());
	}

	/**
	 * Get the source collections that apply for this route. If the list is empty, the route is meant to apply to all
	 * artifacts in the source collection.
	 */
	public List<RouteSource> getRouteSources() {
		return routeSources;
	}

	/** Target locations for the route. */
	public final List<RouteTarget> getRouteTargets() {
		return routeTargets;
	}

	/**
	 * Does this route use default behavior; does it apply to all artifacts in a source collection? This is equivalent
	 * to checking whether the source is empty.
	 * 
	 * @return true if this is default behavior
	 */
	public boolean appliesToWholeCollection() {
		// An empty source list means the route takes every artifact in the collection, not none of
		// them.
		return getRouteSources().isEmpty();
	}

	public Optional<NoMatchConditionalRouteStrategy> getNoMatchStrategy() {
		return Optional.ofNullable(noMatchStrategy);
	}

	/** Create a new {@link RouteBuilder} with the current values of this route. */
	public RouteBuilder copy() {
		return new RouteBuilder(this);
	}

	@Override
	public String toString() {
		// Sources are left out of the string form, so two routes that differ only in sources print
		// the same.
		return MoreObjects.toStringHelper(Route.class) //
				.add("routeTargets", routeTargets) //
				.add("noMatchStrategy", noMatchStrategy) //
				.toString();
	}
}
