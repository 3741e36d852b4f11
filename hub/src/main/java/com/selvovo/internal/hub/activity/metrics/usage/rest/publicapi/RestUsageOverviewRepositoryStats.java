/*
 * Read-only REST view of one repository's statistics, built from the domain
 * UsageOverviewRepositoryStats. Project and integration counts are copied as they are. The two
 * usage histories are each wrapped in REST views at construction. User IDs pass through
 * RestUserUsageOverviewHistory, so they sit one object level deeper than activity.
 */
package com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi;

import com.selvovo.hub.activity.metrics.usage.report.UsageOverviewRepositoryStats;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(
        name = "UsageOverviewRepositoryStats",
        description = "Repository Stats.")
public class RestUsageOverviewRepositoryStats {


    @Schema(description = "Count of project(partition)s of the repository collections with the repository.")
    private final Long projects;

    @Schema(description = "Count of integrations with the repository.")
    private final Long integrations;

    /**
     * Holds the user history wrapped twice, in RestUserUsageOverviewHistory and then
     * RestUsageOverviewHistory.
     */
    private final RestUserUsageOverviewHistory userIDs;

    private final RestUsageOverviewHistory activity;

    public RestUsageOverviewRepositoryStats(UsageOverviewRepositoryStats usageOverviewRepositoryStats) {
        this.projects = usageOverviewRepositoryStats.getProjects();
        this.integrations = usageOverviewRepositoryStats.getIntegrations();
        // Both histories are converted eagerly, so the source stats are not needed after this
        // constructor returns.
        this.userIDs = new RestUserUsageOverviewHistory(usageOverviewRepositoryStats.getUserIDs());
        this.activity = new RestUsageOverviewHistory(usageOverviewRepositoryStats.getActivity());
    }

    public Long getProjects() {
        return projects;
    }

    public Long getIntegrations() {
        return integrations;
    }

    public RestUserUsageOverviewHistory getUserIDs() {
        return userIDs;
    }

    public RestUsageOverviewHistory getActivity() {
        return activity;
    }
}
