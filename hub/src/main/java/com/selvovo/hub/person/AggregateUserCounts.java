/*
 * Holds the result of the aggregate count: twelve per-month counts in ascending month order, one
 * count over the whole twelve-month window, and a current-usage count together with the date it
 * starts from. The list is stored as given and is not copied here.
 */
package com.selvovo.hub.person;

import java.time.LocalDate;
import java.util.List;

public class AggregateUserCounts {

    /**
     * One month's count, keyed by the first day of the range that was counted.
     */
    public static class MonthlyUserCount {
        private final LocalDate firstDayOfMonth;
        private final int count;

        public MonthlyUserCount(LocalDate firstDayOfMonth, int count) {
            this.firstDayOfMonth = firstDayOfMonth;
            this.count = count;
        }

        public LocalDate getFirstDayOfMonth() {
            return firstDayOfMonth;
        }

        public int getCount() {
            return count;
        }

    }

    public static class CurrentUsageCount {
        /**
         * This is the already year-adjusted start date that the current-usage count was computed
         * from.
         */
        private final LocalDate startOfCount;
        private final int count;

        public CurrentUsageCount(LocalDate startOfCount, int count) {
            this.startOfCount = startOfCount;
            this.count = count;
        }

        public LocalDate getStartOfCount() {
            return startOfCount;
        }

        public int getCount() {
            return count;
        }

    }

    private final List<MonthlyUserCount> monthlyUserCounts;
    /**
     * Receives the rolling window count, from the first day of the month eleven months back
     * through today, not a calendar-year count.
     */
    private final int currentYearCount;
    private final CurrentUsageCount currentUsageCount;

    public AggregateUserCounts(List<MonthlyUserCount> monthlyUserCounts, int currentYearCount,
            CurrentUsageCount currentUsageCount) {
        this.monthlyUserCounts = monthlyUserCounts;
        this.currentYearCount = currentYearCount;
        this.currentUsageCount = currentUsageCount;
    }

    public List<MonthlyUserCount> getMonthlyUserCounts() {
        return monthlyUserCounts;
    }

    public int getCurrentYearCount() {
        return currentYearCount;
    }

    public CurrentUsageCount getCurrentUsageCount() {
        return currentUsageCount;
    }

}
