/*
 * Holds one value per reporting window, exposed as the last 1, 3, 6, 9 and 12 months. The values
 * either come from applying a month-count function to each entry of TIME_WINDOWS in order, or are
 * passed in directly through the second constructor.
 */
package com.selvovo.hub.activity.metrics.usage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class UsageOverviewHistory {
	/**
	 * Window lengths in months. The function constructor reads indexes 0 to 4 by position, and the
	 * collector keys its user count map by these same values.
	 */
	public static final List<Long> TIME_WINDOWS = new ArrayList<>(List.of(1L, 3L, 6L, 9L, 12L));
	
	private final Long lastMonth;
	private final Long last3Months;
	private final Long last6Months;
	private final Long last9Months;
	private final Long last12Months;
	
	public UsageOverviewHistory(Function<Long, Long> retriever) {
		this.lastMonth = retriever.apply(TIME_WINDOWS.get(0));
		this.last3Months = retriever.apply(TIME_WINDOWS.get(1));
		this.last6Months = retriever.apply(TIME_WINDOWS.get(2));
		this.last9Months = retriever.apply(TIME_WINDOWS.get(3));
		this.last12Months = retriever.apply(TIME_WINDOWS.get(4));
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

	public UsageOverviewHistory(Long lastMonth, Long last3Months, Long last6Months, Long last9Months, Long last12Months) {
		this.lastMonth = lastMonth;
		this.last3Months = last3Months;
		this.last6Months = last6Months;
		this.last9Months = last9Months;
		this.last12Months = last12Months;
	}
}
