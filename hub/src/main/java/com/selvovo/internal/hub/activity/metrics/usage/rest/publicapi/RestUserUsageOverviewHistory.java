/*
 * Wraps a domain usage history in a RestUsageOverviewHistory and exposes it as a single property,
 * giving user usage its own named schema.
 */
package com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi;

import com.selvovo.hub.activity.metrics.usage.UsageOverviewHistory;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(
        name = "UserUsageOverviewHistory",
        description = "The user usage data over time.")
public class RestUserUsageOverviewHistory {

    private final RestUsageOverviewHistory userUsageoverviewHistory;

    public RestUserUsageOverviewHistory(UsageOverviewHistory overviewHistory) {
        // The conversion happens once, here; the getter returns this same instance.
        this.userUsageoverviewHistory = new RestUsageOverviewHistory(overviewHistory);
    }

    public RestUsageOverviewHistory getUserUsageoverviewHistory() {
        return userUsageoverviewHistory;
    }

}
