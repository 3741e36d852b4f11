/*
 * Groups four UsageOverviewHistory values for a usage overview: created, updated, total and hours
 * saved.
 */
package com.selvovo.hub.activity.metrics.usage;

public class UsageOverviewActivity {
	private final UsageOverviewHistory create;
	private final UsageOverviewHistory update;
	private final UsageOverviewHistory total;
	private final UsageOverviewHistory hoursSaved;

	/**
	 * Fields are assigned as passed, without checks, and nothing here ties total to create and
	 * update.
	 */
	public UsageOverviewActivity(UsageOverviewHistory create, UsageOverviewHistory update, UsageOverviewHistory total,
			UsageOverviewHistory hoursSaved) {
		this.create = create;
		this.update = update;
		this.total = total;
		this.hoursSaved = hoursSaved;
	}

	public UsageOverviewHistory getCreate() {
		return create;
	}

	public UsageOverviewHistory getUpdate() {
		return update;
	}

	public UsageOverviewHistory getTotal() {
		return total;
	}

	public UsageOverviewHistory getHoursSaved() {
		return hoursSaved;
	}
}
