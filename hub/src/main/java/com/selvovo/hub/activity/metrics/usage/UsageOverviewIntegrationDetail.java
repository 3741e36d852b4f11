/*
 * Immutable report entry for one integration, carrying its display name, style id, connector
 * kinds, enabled flag, stats and routes as the collector builds them.
 */
package com.selvovo.hub.activity.metrics.usage;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.activity.metrics.usage.report.UsageOverviewIntegrationStats;

import java.util.List;

public class UsageOverviewIntegrationDetail {
	private final String name;
	private final String style;
	private final List<String> connectors;
	private final boolean enabled;
	private final UsageOverviewIntegrationStats stats;
	private final UsageOverviewIntegrationRoutes routes;
	
	public UsageOverviewIntegrationDetail(String name, String style, List<String> connectors, boolean enabled,
			UsageOverviewIntegrationStats stats, UsageOverviewIntegrationRoutes routes) {
		this.name = name;
		this.style = style;
		// Copies into an ImmutableList, so later changes to the caller's list do not show here.
		// Guava throws NullPointerException for a null list or a null element.
		this.connectors = ImmutableList.copyOf(connectors);
		this.enabled = enabled;
		this.stats = stats;
		this.routes = routes;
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

	public UsageOverviewIntegrationStats getStats() {
		return stats;
	}
	
	public UsageOverviewIntegrationRoutes getRoutes() {
		return routes;
	}

}
