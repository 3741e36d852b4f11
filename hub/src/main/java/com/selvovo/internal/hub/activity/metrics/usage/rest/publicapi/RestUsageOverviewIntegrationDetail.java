/*
 * REST view of one configured integration: its name, style, connectors, enabled flag, stats and
 * routes. The constructor reads each part from the domain detail. The connector list is frozen
 * into an immutable copy. Stats and routes are converted into their own REST classes through two
 * private overloads, both named toRestState, chosen by argument type. Every getter returns the
 * value fixed at construction.
 */
package com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.activity.metrics.usage.UsageOverviewIntegrationDetail;
import com.selvovo.hub.activity.metrics.usage.UsageOverviewIntegrationRoutes;
import com.selvovo.hub.activity.metrics.usage.report.UsageOverviewIntegrationStats;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(name = "UsageOverviewIntegrationDetail", description = "Integration details.")
public class RestUsageOverviewIntegrationDetail {

	@Schema(description = "Name of the integration.")
	private final String name;
	@Schema(description = "Style of the integration.")
	private final String style;
	@Schema(description = "List of connectors of the integration.")
	private final List<String> connectors;
	@Schema(description = "Status of integration.")
	private final boolean enabled;
	@Schema(description = "The integration stats.")
	private final RestUsageOverviewIntegrationStats stats;
	@Schema(description = "The integration routes.")
	private final RestUsageOverviewIntegrationRoutes routes;

	public RestUsageOverviewIntegrationDetail(UsageOverviewIntegrationDetail usageOverviewIntegrationDetail) {
		this.name = usageOverviewIntegrationDetail.getName();
		this.style = usageOverviewIntegrationDetail.getStyle();
		// ImmutableList.copyOf takes a snapshot, so later changes to the domain list are not seen.
		// It throws a NullPointerException if the list or any connector name is null.
		this.connectors = ImmutableList.copyOf(usageOverviewIntegrationDetail.getConnectors());
		this.enabled = usageOverviewIntegrationDetail.isEnabled();
		// The stats argument type selects the stats overload of toRestState; the routes line below
		// selects the routes overload.
		this.stats = toRestState(usageOverviewIntegrationDetail.getStats());
		this.routes = toRestState(usageOverviewIntegrationDetail.getRoutes());
	}

	public String getName() {
		return name;
	}

	public String getStyle() {
		return style;
	}

	public List<String> getConnectors() {
		return connectors;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public RestUsageOverviewIntegrationStats getStats() {
		return stats;
	}

	public RestUsageOverviewIntegrationRoutes getRoutes() {
		return routes;
	}

	/**
	 * Thin wrappers that keep the conversion calls in the constructor uniform; each simply calls
	 * the matching REST constructor.
	 */
	private RestUsageOverviewIntegrationStats toRestState(UsageOverviewIntegrationStats state) {
		return new RestUsageOverviewIntegrationStats(state);
	}

	private RestUsageOverviewIntegrationRoutes toRestState(UsageOverviewIntegrationRoutes state) {
		return new RestUsageOverviewIntegrationRoutes(state);
	}
}
