/*
 * Writes the user count summary as CSV rows: a header, one row per monthly count, a rolling
 * twelve-month row and a current usage row. All counts come from one call made before the header
 * is sent, so if that call fails, no rows are emitted.
 */
package com.selvovo.internal.hub.person.report;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.person.AggregateUserCountService;
import com.selvovo.hub.person.AggregateUserCounts;

import java.time.LocalDate;
import java.util.List;
import java.util.function.Consumer;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class UserCountCsvReportService {

    private static final List<String> HEADER_ROW = ImmutableList.of("Count Type", "Start Date (yyyy-MM-dd)",
            "End Date (yyyy-MM-dd)", "User Count");

    private static final String MONTHLY_COUNT_TYPE = "Monthly Count";
    private static final String ROLLING_12_MONTH_COUNT_TYPE = "Rolling 12 Month Count";
    private static final String CURRENT_USAGE_COUNT_TYPE = "Current Usage Count (start date based on license)";

    private final AggregateUserCountService aggregateUserCountService;

    @Inject
    public UserCountCsvReportService(AggregateUserCountService aggregateUserCountService) {
        super();
        this.aggregateUserCountService = aggregateUserCountService;
    }

    public void outputReport(Consumer<List<String>> reportConsumer) {

        AggregateUserCounts counts = aggregateUserCountService.computeUserCountsForPastYear();
        reportConsumer.accept(HEADER_ROW);

        // The end date is the first day of the following month, so each monthly row ends on the
        // day the next month's row starts.
        counts.getMonthlyUserCounts().forEach(
                (monthlyCount) -> reportConsumer.accept(prepareRow(MONTHLY_COUNT_TYPE,
                        monthlyCount.getFirstDayOfMonth(), monthlyCount.getFirstDayOfMonth().plusMonths(1),
                        monthlyCount.getCount())));

        // Both ends call LocalDate.now separately in the system default zone, so the start is the
        // same calendar day one year earlier.
        reportConsumer.accept(prepareRow(ROLLING_12_MONTH_COUNT_TYPE, LocalDate.now().minusYears(1), LocalDate.now(),
                counts.getCurrentYearCount()));

        reportConsumer.accept(prepareRow(CURRENT_USAGE_COUNT_TYPE, counts.getCurrentUsageCount().getStartOfCount(),
                LocalDate.now(), counts.getCurrentUsageCount().getCount()));

    }

    private List<String> prepareRow(String countType, LocalDate startDate, LocalDate endDate, int count) {
        // LocalDate.toString yields yyyy-MM-dd, the form the header names.
        return ImmutableList.of(countType, startDate.toString(), endDate.toString(), String.valueOf(count));
    }

}
