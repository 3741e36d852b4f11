/*
 * Read-only REST view of one repository, built from a domain UsageOverviewRepositoryDetail. The
 * constructor copies name, type and version directly and wraps the nested stats in its own REST
 * view. The result is a tree of REST objects with no references to domain types.
 */
package com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi;

import com.selvovo.hub.activity.metrics.usage.UsageOverviewRepositoryDetail;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(
        name = "UsageOverviewRepositoryDetail",
        description = "Repository details.")
public class RestUsageOverviewRepositoryDetail {

    @Schema(description = "Name of the repository.")
    private final String name;

    @Schema(description = "Type of the repository.")
    private final String type;

    @Schema(description = "Version of the repository.")
    private final String version;

    /**
     * No Schema description here; the documentation for this field comes from the annotation on
     * the RestUsageOverviewRepositoryStats class.
     */
    private final RestUsageOverviewRepositoryStats stats;

    public RestUsageOverviewRepositoryDetail(UsageOverviewRepositoryDetail usageOverviewRepositoryDetail) {
        this.name = usageOverviewRepositoryDetail.getName();
        this.type = usageOverviewRepositoryDetail.getType();
        this.version = usageOverviewRepositoryDetail.getVersion();
        // Converting here, not in the getter, builds the nested view once per detail, and getStats
        // returns that same instance every time.
        this.stats = new RestUsageOverviewRepositoryStats(usageOverviewRepositoryDetail.getStats());
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public RestUsageOverviewRepositoryStats getStats() {
        return stats;
    }

}
