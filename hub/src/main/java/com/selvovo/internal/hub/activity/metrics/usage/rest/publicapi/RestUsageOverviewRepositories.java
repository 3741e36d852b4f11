/*
 * Read-only REST view of the configured repositories: a fixed list of repository details plus its
 * size. Both are set once from the list passed to the constructor.
 */
package com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi;

import com.google.common.collect.ImmutableList;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(
        name = "UsageOverviewRepositories",
        description = "An overview of configured integrations.")
public class RestUsageOverviewRepositories {

    @Schema(description = "Count of configured repositories.")
    private final int count;

    @Schema(description = "List of configured repositories with details.")
    private final List<RestUsageOverviewRepositoryDetail> list;

    public RestUsageOverviewRepositories(List<RestUsageOverviewRepositoryDetail> repositories) {
        // ImmutableList.copyOf takes a snapshot, so getList callers cannot modify it and later
        // changes to the argument do not show; a null element throws NullPointerException.
        this.list = ImmutableList.copyOf(repositories);
        // Taken at the same moment as the copy, so count equals list size; three details give 3.
        this.count = repositories.size();
    }

    public int getCount() {
        return count;
    }

    public List<RestUsageOverviewRepositoryDetail> getList() {
        return list;
    }

}
