/*
 * Bundles a list of per-month counts with a current year count, a current usage count and a start
 * date for that usage count. RestMonthlyUserCount pairs a month label with its count. The outer
 * class stores the list and the three summary values exactly as given and never checks that they
 * agree with each other.
 */
package com.selvovo.services.rest.model;

import java.time.LocalDate;
import java.util.List;

/**
 * Monthly user counts, together with the current year count and the current usage count.
 */
public class RestUserCounts {

    public static class RestMonthlyUserCount {
        private final String monthLabel;
        private final int count;

        public RestMonthlyUserCount(String monthLabel, int count) {
            super();
            this.monthLabel = monthLabel;
            this.count = count;
        }

        public String getMonthLabel() {
            return monthLabel;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Kept as the caller's list reference, so the order of months is whatever the caller supplied.
     */
    private final List<RestMonthlyUserCount> monthlyUserCounts;
    /**
     * Passed in independently rather than summed from monthlyUserCounts here.
     */
    private final int currentYearCount;
    private final int currentUsageCount;
    /**
     * Date paired with currentUsageCount. The constructor accepts null here.
     */
    private final LocalDate currentUsageCountStartDate;

    public RestUserCounts(List<RestMonthlyUserCount> monthlyUserCounts, int currentYearCount, int currentUsageCount,
            LocalDate currentUsageCountStartDate) {
        super();
        this.monthlyUserCounts = monthlyUserCounts;
        this.currentYearCount = currentYearCount;
        this.currentUsageCount = currentUsageCount;
        this.currentUsageCountStartDate = currentUsageCountStartDate;
    }

    public List<RestMonthlyUserCount> getMonthlyUserCounts() {
        return monthlyUserCounts;
    }

    public int getCurrentYearCount() {
        return currentYearCount;
    }

    public int getCurrentUsageCount() {
        return currentUsageCount;
    }

    public LocalDate getCurrentUsageCountStartDate() {
        return currentUsageCountStartDate;
    }

}
