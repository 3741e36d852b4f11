/*
 * REST snapshot of one usage figure over five rolling windows: last month and the last 3, 6, 9 and
 * 12 months. The constructor copies each window once from the domain history, and the getters
 * return the stored values. Fields are boxed Long and nothing is unboxed here, so the constructor
 * copies whatever the domain getters give without arithmetic or checks.
 */
package com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi;

import com.selvovo.hub.activity.metrics.usage.UsageOverviewHistory;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "UsageOverviewHistory", description = "The usage data over time.")
public class RestUsageOverviewHistory {

	@Schema(description = "The usage data of last month.")
	private final Long lastMonth;
	@Schema(description = "The usage data of last 3 months.")
	private final Long last3Months;
	@Schema(description = "The usage data of last 6 months.")
	private final Long last6Months;
	@Schema(description = "The usage data of last 9 months.")
	private final Long last9Months;

	@Schema(description = "The usage data of last 12 months.")
	private final Long last12Months;

	/**
	 * Reads every window once; later changes to the domain history do not show up in this object.
	 */
	public RestUsageOverviewHistory(UsageOverviewHistory overviewHistory) {
		this.lastMonth = overviewHistory.getLastMonth();
		this.last3Months = overviewHistory.getLast3Months();
		this.last6Months = overviewHistory.getLast6Months();
		this.last9Months = overviewHistory.getLast9Months();
		this.last12Months = overviewHistory.getLast12Months();
	}

	public Long getLastMonth() {
		return lastMonth;
	}

	public Long getLast3Months() {
		return last3Months;
	}

	public Long getLast6Months() {
		return last6Months;
	}

	public Long getLast9Months() {
		return last9Months;
	}

	public Long getLast12Months() {
		return last12Months;
	}

}
