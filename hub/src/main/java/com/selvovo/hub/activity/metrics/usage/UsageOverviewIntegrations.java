/*
 * Holds integration details with a count taken from the input list's size.
 */
package com.selvovo.hub.activity.metrics.usage;

import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.Getter;

public class UsageOverviewIntegrations {
	@Getter
	private final int count;
	@Getter
	private final List<UsageOverviewIntegrationDetail> list;

	public UsageOverviewIntegrations(List<UsageOverviewIntegrationDetail> integrations) {
		this.count = integrations.size();
		// The copy detaches the list from later caller changes; ImmutableList.copyOf throws on
		// null elements.
		this.list = ImmutableList.copyOf(integrations);
	}
}
