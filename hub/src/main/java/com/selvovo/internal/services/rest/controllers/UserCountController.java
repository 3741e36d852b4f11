/*
 * Fetches aggregate user counts for the past year and reshapes them into the REST model: labelled
 * monthly counts, the current year count, and the current usage count with its start.
 */
package com.selvovo.internal.services.rest.controllers;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.person.AggregateUserCountService;
import com.selvovo.hub.person.AggregateUserCounts;
import com.selvovo.services.rest.model.RestUserCounts;
import com.selvovo.services.rest.model.RestUserCounts.RestMonthlyUserCount;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

import org.springframework.stereotype.Component;

@Component
public class UserCountController {
	private final AggregateUserCountService aggregateUserCountService;

	public UserCountController(AggregateUserCountService aggregateUserCountService) {
		super();
		this.aggregateUserCountService = aggregateUserCountService;
	}

	public RestUserCounts computeUserCounts() {
		// One service result feeds every field of the response, so all figures come from the same
		// computation.
		AggregateUserCounts aggregateUserCounts = aggregateUserCountService.computeUserCountsForPastYear();

		List<RestMonthlyUserCount> restMonthlyCounts = convertMonthlyCounts(aggregateUserCounts);
		return new RestUserCounts(restMonthlyCounts, aggregateUserCounts.getCurrentYearCount(),
				aggregateUserCounts.getCurrentUsageCount().getCount(),
				aggregateUserCounts.getCurrentUsageCount().getStartOfCount());
	}

	private List<RestMonthlyUserCount> convertMonthlyCounts(AggregateUserCounts aggregateUserCounts) {
		// Keeps the service's month order and collects into an immutable list.
		return aggregateUserCounts.getMonthlyUserCounts().stream().map(
				c -> new RestMonthlyUserCount(getMonthlyCountLabel(c.getFirstDayOfMonth()), c.getCount()))
				.collect(ImmutableList.toImmutableList());
	}

	private String getMonthlyCountLabel(LocalDate dateAtStartOfMonth) {
		// The label is the short English month name, a space, then the year, for example "Mar"
		// followed by the year. The day is ignored, and Locale.ENGLISH keeps the label independent
		// of the server locale.
		return String.format("%s %s", dateAtStartOfMonth.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH),
				dateAtStartOfMonth.getYear());
	}
}
