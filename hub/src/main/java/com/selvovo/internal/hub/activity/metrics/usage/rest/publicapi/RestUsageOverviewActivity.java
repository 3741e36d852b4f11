/*
 * REST form of the event counts, split into create, update and total histories. Each history is
 * rebuilt eagerly in the constructor from the matching domain getter. After construction the
 * object holds no link back to the domain activity.
 */
package com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi;

import com.selvovo.hub.activity.metrics.usage.UsageOverviewActivity;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(
		name = "UsageOverviewActivity",
		description = "Number of events (i.e. artifact updates or created artifacts) processed by Flowbridge Server.")
public class RestUsageOverviewActivity {

	private final RestUsageOverviewHistory create;
	private final RestUsageOverviewHistory update;

	private final RestUsageOverviewHistory total;

	/**
	 * All three domain histories are read here, so the domain activity and each of its histories
	 * must be non-null.
	 */
	public RestUsageOverviewActivity(UsageOverviewActivity usageOverviewActivity) {
		this.create = new RestUsageOverviewHistory(usageOverviewActivity.getCreate());
		this.update = new RestUsageOverviewHistory(usageOverviewActivity.getUpdate());
		this.total = new RestUsageOverviewHistory(usageOverviewActivity.getTotal());
	}

	public RestUsageOverviewHistory getCreate() {
		return create;
	}

	public RestUsageOverviewHistory getUpdate() {
		return update;
	}

	public RestUsageOverviewHistory getTotal() {
		return total;
	}
}
