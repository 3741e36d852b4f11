/*
 * Turns a domain usage overview into the REST object tree served by the public API. The public
 * toRest rejects a null input, copies version and environment as they are, and hands the activity,
 * integrations and repositories sections to three private overloads. Java picks each overload by
 * the static type of its argument. Integrations and repositories are rebuilt by wrapping every
 * element of the domain list in its REST detail class, in source order. The activity section is
 * passed whole to the REST activity constructor. The component keeps no state between calls.
 */
package com.selvovo.internal.hub.activity.metrics.usage.rest;

import com.google.common.base.Preconditions;
import com.selvovo.hub.activity.metrics.usage.UsageOverview;
import com.selvovo.hub.activity.metrics.usage.UsageOverviewActivity;
import com.selvovo.hub.activity.metrics.usage.UsageOverviewIntegrations;
import com.selvovo.hub.activity.metrics.usage.UsageOverviewRepositories;
import com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi.RestUsageOverview;
import com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi.RestUsageOverviewActivity;
import com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi.RestUsageOverviewIntegrationDetail;
import com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi.RestUsageOverviewIntegrations;
import com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi.RestUsageOverviewRepositories;
import com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi.RestUsageOverviewRepositoryDetail;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class UsageOverviewConverter {

	public RestUsageOverview toRest(UsageOverview usageOverview) {
		// Fails fast with a NullPointerException before any nested section is read, so a missing
		// overview never yields a half-built response.
		Preconditions.checkNotNull(usageOverview);

		return new RestUsageOverview(usageOverview.getVersion(), usageOverview.getEnvironment(),
				toRest(usageOverview.getActivity()), toRest(usageOverview.getIntegrations()),
				toRest(usageOverview.getRepositories()));
	}

	private RestUsageOverviewActivity toRest(UsageOverviewActivity usageOverviewActivity) {
		return new RestUsageOverviewActivity(usageOverviewActivity);
	}

	private static RestUsageOverviewIntegrations toRest(UsageOverviewIntegrations usageOverviewIntegrations) {
		List<RestUsageOverviewIntegrationDetail> details = new ArrayList<>();
		// Builds a fresh list and gives it to RestUsageOverviewIntegrations, which derives its
		// count from the list size; an empty domain list gives count 0.
		usageOverviewIntegrations.getList().forEach(dt -> details.add(new RestUsageOverviewIntegrationDetail(dt)));
		return new RestUsageOverviewIntegrations(details);
	}

	private RestUsageOverviewRepositories toRest(UsageOverviewRepositories usageOverviewRepositories) {
		List<RestUsageOverviewRepositoryDetail> details = new ArrayList<>();
		// Same wrapping pattern as integrations: one detail object per domain entry, order kept.
		usageOverviewRepositories.getList().forEach(dt -> details.add(new RestUsageOverviewRepositoryDetail(dt)));
		return new RestUsageOverviewRepositories(details);
	}
}
