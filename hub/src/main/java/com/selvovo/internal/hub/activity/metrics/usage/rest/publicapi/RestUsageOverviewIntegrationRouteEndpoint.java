/*
 * REST view of one route endpoint: its project, container names, last processed time and optional
 * conditional routing predicates. The constructor wraps the project in a name/ID pair and freezes
 * the container list. It renders the time as a string or null. Predicates are converted element by
 * element only when a list is present. A null predicate list stays null, and an empty list maps to
 * an empty list, so the two cases remain distinct in the response.
 */
package com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.activity.metrics.usage.UsageOverviewIntegrationRouteEndpoint;
import com.selvovo.hub.activity.metrics.usage.UsageOverviewIntegrationRoutePredicate;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

@Schema(name = "RestUsageOverviewIntegrationRouteEndpoint", description = "Integration route endpoint.")
public class RestUsageOverviewIntegrationRouteEndpoint {

	@Schema(description = "The project name and ID.")
	@NonNull
	private final RestUsageOverviewNameIdPair project;
	@Schema(description = "The list of configured container names.")
	@NonNull
	private final List<String> containers;
	@Schema(description = "The last processed time.")
	@Nullable
	private final String lastProcessedTime;
	@Schema(
			description = "The list of conditional routing predicates. This is empty when conditional routing is not used.")
	@Nullable
	private final List<RestUsageOverviewIntegrationRoutePredicate> conditionalRoutingPredicates;

	public RestUsageOverviewIntegrationRouteEndpoint(
			UsageOverviewIntegrationRouteEndpoint usageOverviewIntegrationRouteEndpoint) {
		// The project pair is built unconditionally, so the domain endpoint must supply a project.
		this.project = new RestUsageOverviewNameIdPair(usageOverviewIntegrationRouteEndpoint.getProject());
		// Snapshot copy; a null container list or a null container name throws a
		// NullPointerException.
		this.containers = ImmutableList.copyOf(usageOverviewIntegrationRouteEndpoint.getContainers());
		// Objects.toString with a null default returns null for a missing time and otherwise the
		// value's toString form, so the output format is whatever that type prints.
		this.lastProcessedTime = Objects.toString(usageOverviewIntegrationRouteEndpoint.getLastProcessedTime(), null);
		this.conditionalRoutingPredicates = toRestState(
				usageOverviewIntegrationRouteEndpoint.getConditionalRoutingPredicates());
	}

	/**
	 * A null input gives null; otherwise each predicate is wrapped in order, and an empty input
	 * gives an empty list.
	 */
	@Nullable
	private List<RestUsageOverviewIntegrationRoutePredicate> toRestState(
			@Nullable List<UsageOverviewIntegrationRoutePredicate> state) {
		return state == null ? null
				: state.stream().map(RestUsageOverviewIntegrationRoutePredicate::new).collect(Collectors.toList());
	}

	@NonNull
	public RestUsageOverviewNameIdPair getProject() {
		return project;
	}

	@NonNull
	public List<String> getContainers() {
		return containers;
	}

	@Nullable
	public String getLastProcessedTime() {
		return lastProcessedTime;
	}

	@Nullable
	public List<RestUsageOverviewIntegrationRoutePredicate> getConditionalRoutingPredicates() {
		return conditionalRoutingPredicates;
	}

}
