/*
 * REST statistics for one integration: a project count, total created and updated events, a
 * user-ID history and an activity history. The three totals are copied as boxed Long values. The
 * two histories are rebuilt eagerly in their REST classes. The constructor reads every part once,
 * so the stored values do not follow later changes to the domain stats.
 */
package com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi;

import com.selvovo.hub.activity.metrics.usage.report.UsageOverviewIntegrationStats;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "UsageOverviewIntegrationStats", description = "Integration stats.")
public class RestUsageOverviewIntegrationStats {

	@Schema(description = "Count of project(partition)s of the integration's repository collections.")
	private final Long projects;
	@Schema(description = "Count of the integration's creation events over time.")
	private final Long totalCreated;
	@Schema(description = "Count of the integration's update events over time.")
	private final Long totalUpdated;
	/**
	 * Built from the domain user IDs in the constructor below; this field has no schema
	 * description.
	 */
	private final RestUserUsageOverviewHistory userIDs;
	private final RestUsageOverviewHistory activity;

	public RestUsageOverviewIntegrationStats(UsageOverviewIntegrationStats usageOverviewIntegrationStats) {
		this.projects = usageOverviewIntegrationStats.getProjects();
		this.totalCreated = usageOverviewIntegrationStats.getTotalCreated();
		this.totalUpdated = usageOverviewIntegrationStats.getTotalUpdated();
		// Both histories are constructed unconditionally, so the domain stats must provide
		// non-null user-ID and activity data.
		this.userIDs = new RestUserUsageOverviewHistory(usageOverviewIntegrationStats.getUserIDs());
		this.activity = new RestUsageOverviewHistory(usageOverviewIntegrationStats.getActivity());
	}

	public Long getProjects() {
		return projects;
	}

	public Long getTotalCreated() {
		return totalCreated;
	}

	public Long getTotalUpdated() {
		return totalUpdated;
	}

	public RestUserUsageOverviewHistory getUserIDs() {
		return userIDs;
	}

	public RestUsageOverviewHistory getActivity() {
		return activity;
	}

}
