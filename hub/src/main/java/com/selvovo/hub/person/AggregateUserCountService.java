/*
 * Computes user counts over the past twelve months: one count per calendar month, one count
 * spanning the whole twelve-month window, and one current-usage count that starts from a yearly
 * start date taken from the settings or the license. The three computations run at the same time
 * on a ForkJoinPool that each call creates and that is shut down whether the call returns or
 * throws. Every date boundary comes from getCurrentDate(). That method is package-private and not
 * final, so a subclass in this package can replace it.
 */
package com.selvovo.hub.person;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.license.LicenseService;
import com.selvovo.hub.person.AggregateUserCounts.CurrentUsageCount;
import com.selvovo.hub.person.AggregateUserCounts.MonthlyUserCount;
import com.selvovo.hub.person.settings.UserCountSettings;
import com.selvovo.hub.person.settings.UserCountSettingsService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class AggregateUserCountService {

    private final UserCountSettingsService userCountSettingsService;
    private final UserCountService userCountService;
    private final LicenseService licenseService;

    public AggregateUserCounts computeUserCountsForPastYear() {
        List<LocalDate> datesAtStartOfMonthForPastYear = getDatesAtStartOfMonthForPastYearAscending();

        // Parallelism is the twelve month dates plus two, which is 14. The twelve monthly counts
        // and the past-year and current-usage tasks can then all run at once. The monthly parallel
        // stream uses this pool because it is started from a task submitted to it.
        ForkJoinPool forkJoinPool = new ForkJoinPool(datesAtStartOfMonthForPastYear.size() + 2);
        try {
            // Covers the first day of the month eleven months back through today. If today falls
            // in June, it starts on the first of July last year.
            Future<Integer> pastYearCount = forkJoinPool
                    .submit(() -> userCountService.countUsers(datesAtStartOfMonthForPastYear.get(0), getCurrentDate()));
            // Both Futures are submitted before computeMonthlyCounts, which blocks until all
            // months are counted, so these two tasks run alongside the monthly work.
            Future<CurrentUsageCount> currentUserCount = computeCurrentUserCount(forkJoinPool);
            List<MonthlyUserCount> monthlyCounts = computeMonthlyCounts(datesAtStartOfMonthForPastYear, forkJoinPool);

            // get() waits on each Future in turn, and the monthly counts are already complete at
            // this point.
            return new AggregateUserCounts(
                    monthlyCounts, 
                    CheckedExecutor.call(pastYearCount::get),
                    CheckedExecutor.call(currentUserCount::get)
                    );
        } finally {
            // shutdown() stops new submissions without cancelling running tasks. If a get fails,
            // any tasks still running finish in the background.
            forkJoinPool.shutdown();
        }
    }

    /**
     * A start date set in the settings wins over the license-derived default. Either one is then
     * moved into the most recent twelve months by adjustYear.
     */
    public LocalDate getCurrentUserCountStartDate() {
        UserCountSettings settings = userCountSettingsService.retrieveSettings();
        LocalDate startDate = settings.getStartDate().orElseGet(this::getCurrentUserCountDefaultStartDate);
        return adjustYear(startDate);
    }

    /**
     * Uses the license expiry date, or one year before today when it is null. For the fallback,
     * adjustYear first puts today into this year, finds it not strictly before today, and steps
     * back again, giving one year ago today.
     */
    public LocalDate getCurrentUserCountDefaultStartDate() {
        return adjustYear(
                Optional.ofNullable(licenseService.retrieve().getExpiryDate()).orElseGet(
                        () -> getCurrentDate().minusYears(1)));
    }

    public LocalDate getTwelveMonthCountStartDate() {
        // Returns the first day of the month eleven months back, the same value the past-year
        // count starts from.
        return getDatesAtStartOfMonthForPastYearAscending().get(0);
    }

    /**
     * Collects the current month's first day and the eleven before it, then reverses them so the
     * list ascends and ends with the current month. The copy is unmodifiable.
     */
    private List<LocalDate> getDatesAtStartOfMonthForPastYearAscending() {
        List<LocalDate> dates = new ArrayList<>();

        LocalDate currentDate = getCurrentDate();
        LocalDate startOfCurrentMonth = LocalDate.of(currentDate.getYear(), currentDate.getMonth(), 1);

        LocalDate next = startOfCurrentMonth;
        while (dates.size() < 12) {
            dates.add(next);
            // Stepping back from a first-of-month always lands on another first-of-month, so each
            // entry is a month start.
            next = next.minusMonths(1);
        }

        return ImmutableList.copyOf(Lists.reverse(dates));
    }

    /**
     * Counts each month in the parallel stream. The collected list keeps the order of datePairs,
     * because an ArrayList stream is ordered and toList keeps encounter order.
     */
    private List<MonthlyUserCount> computeMonthlyCounts(List<LocalDate> datesAtStartOfMonthForPastYear,
            ForkJoinPool forkJoinPool) {
        List<Map.Entry<LocalDate, LocalDate>> datePairs = computeDatePairs(datesAtStartOfMonthForPastYear);

        // The outer get() blocks the caller until all twelve counts have finished.
        return CheckedExecutor.call(
                () -> forkJoinPool.submit(
                        () -> datePairs.parallelStream().map(datePair -> {
                            LocalDate start = datePair.getKey();
                            LocalDate end = datePair.getValue();
                            return new MonthlyUserCount(start, userCountService.countUsers(start, end));
                        }).collect(Collectors.toList())).get());
    }

    /**
     * Pairs each month start with the next month's start, and the last month ends at today. From
     * [May 1, Jun 1] this gives (May 1, Jun 1) and (Jun 1, today).
     */
    private List<Map.Entry<LocalDate, LocalDate>> computeDatePairs(List<LocalDate> datesAtStartOfMonthForPastYear) {
        List<Map.Entry<LocalDate, LocalDate>> datePairs = new ArrayList<>();
        for (int i = 0; i < datesAtStartOfMonthForPastYear.size(); ++i) {
            LocalDate start = datesAtStartOfMonthForPastYear.get(i);
            LocalDate end = i + 1 < datesAtStartOfMonthForPastYear.size() ? datesAtStartOfMonthForPastYear.get(i + 1)
                    : getCurrentDate();
            datePairs.add(Maps.immutableEntry(start, end));
        }
        return datePairs;
    }

    private Future<CurrentUsageCount> computeCurrentUserCount(ForkJoinPool forkJoinPool) {
        // The start date is resolved on the calling thread before submission, so the settings and
        // license lookups happen synchronously. The CurrentUsageCount also reports the same date
        // that was counted from.
        LocalDate startDate = getCurrentUserCountStartDate();
        return CheckedExecutor.call(() -> forkJoinPool.submit(
                () -> new CurrentUsageCount(startDate, userCountService.countUsers(startDate, getCurrentDate()))));
    }

    /**
     * Keeps the month and day, moves them into the current year, and steps back one year unless
     * the result is strictly before today. With today in mid-March, a late-September start gives
     * September of last year and an early-January start gives January of this year. A start on
     * today's month and day gives one year ago. A Feb 29 start becomes Feb 28 in a non-leap year,
     * because withYear clamps the day.
     */
    private LocalDate adjustYear(LocalDate startDate) {
        LocalDate currentDate = getCurrentDate();
        LocalDate startDateInCurrentYear = startDate.withYear(currentDate.getYear());
        return (startDateInCurrentYear.isBefore(currentDate)) ? startDateInCurrentYear :
                startDateInCurrentYear.minusYears(1);
    }

    LocalDate getCurrentDate() {
        // Reads the system clock in the JVM default time zone.
        return LocalDate.now();
    }

    AggregateUserCountService(UserCountSettingsService userCountSettingsService,
            UserCountService userCountService, LicenseService licenseService) {
        this.userCountSettingsService = userCountSettingsService;
        this.userCountService = userCountService;
        this.licenseService = licenseService;
    }

}
