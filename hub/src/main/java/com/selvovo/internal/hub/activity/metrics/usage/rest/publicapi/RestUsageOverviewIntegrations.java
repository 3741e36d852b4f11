/*
 * REST summary of configured integrations, holding their count and an immutable list of details.
 * The constructor receives already-converted details from the converter and derives the count from
 * the list.
 */
package com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi;

import com.google.common.collect.ImmutableList;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(name = "UsageOverviewIntegrations", description = "An overview of configured integrations.")
public class RestUsageOverviewIntegrations {

	@Schema(description = "Count of configured integrations.")
	private final int count;
	@Schema(description = "List of configured integrations with details.")
	private final List<RestUsageOverviewIntegrationDetail> list;

	public RestUsageOverviewIntegrations(List<RestUsageOverviewIntegrationDetail> integrations) {
		// The count is computed from the list, so it always matches it: three details give count
		// 3, and an empty list gives 0.
		this.count = integrations.size();
		// Freezes the caller's list; a null element throws a NullPointerException.
		this.list = ImmutableList.copyOf(integrations);
	}

	public int getCount() {
		return count;
	}

	public List<RestUsageOverviewIntegrationDetail> getList() {
		return list;
	}

}
