/*
 * Immutable value holding usage totals for repositories: project, type and integration counts,
 * plus histories of user IDs and activity. The generated constructor takes the five values in
 * declaration order and rejects null.
 */
package com.selvovo.hub.activity.metrics.usage.report;

import com.selvovo.hub.activity.metrics.usage.UsageOverviewHistory;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class UsageOverviewRepositoryStats
{
    @NonNull @Getter
    private final Long projects;
    @NonNull @Getter
    private final Long types;
    @NonNull @Getter
    private final Long integrations;
    @NonNull @Getter
    private final UsageOverviewHistory userIDs;
    @NonNull @Getter
    private final UsageOverviewHistory activity;

}
