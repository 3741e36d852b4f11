/*
 * REST list of an integration's configured routes together with their count. The constructor
 * copies the count from the domain object. It converts each domain route through the REST route
 * constructor and freezes the result with ImmutableList.copyOf. The getters return the stored
 * count and the immutable list.
 */
package com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.activity.metrics.usage.UsageOverviewIntegrationRoute;
import com.selvovo.hub.activity.metrics.usage.UsageOverviewIntegrationRoutes;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;

@Schema(name = "UsageOverviewIntegrationRoutes", description = "List of integration routes.")
public class RestUsageOverviewIntegrationRoutes {

	@Schema(description = "Count of configured routes.")
	private final int count;
	@Schema(description = "List of configured routes with details.")
	@NonNull
	private final List<RestUsageOverviewIntegrationRoute> list;

	public RestUsageOverviewIntegrationRoutes(UsageOverviewIntegrationRoutes usageOverviewIntegrationRoutes) {
		// The count is taken from the domain object, not computed from the list, so it reports
		// whatever the domain gives.
		this.count = usageOverviewIntegrationRoutes.getCount();
		this.list = ImmutableList.copyOf(toRest(usageOverviewIntegrationRoutes.getList()));
	}

	/**
	 * Maps each route in order; a null domain list throws when stream() is called.
	 */
	private List<RestUsageOverviewIntegrationRoute> toRest(List<UsageOverviewIntegrationRoute> state) {
		return state.stream().map(RestUsageOverviewIntegrationRoute::new).collect(Collectors.toList());
	}

	public int getCount() {
		return count;
	}

	@NonNull
	public List<RestUsageOverviewIntegrationRoute> getList() {
		return list;
	}

}
