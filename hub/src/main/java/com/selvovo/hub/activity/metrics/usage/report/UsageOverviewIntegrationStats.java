/*
 * Immutable value holding usage totals for integrations: project, type, created and updated
 * counts, plus histories of user IDs and activity. The generated constructor takes all six in
 * declaration order and throws NullPointerException for any null argument; there are getters only.
 */
package com.selvovo.hub.activity.metrics.usage.report;

import com.selvovo.hub.activity.metrics.usage.UsageOverviewHistory;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class UsageOverviewIntegrationStats
{
    @NonNull @Getter
    private final Long projects;
    @NonNull @Getter
    private final Long types;
    @NonNull @Getter
    private final Long totalCreated;
    @NonNull @Getter
    private final Long totalUpdated;
    @NonNull @Getter
    private final UsageOverviewHistory userIDs;
    @NonNull @Getter
    private final UsageOverviewHistory activity;

}
