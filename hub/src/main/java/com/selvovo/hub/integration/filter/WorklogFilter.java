/*
 * Holds a date range for worklogs in which either bound may be open, but not both. The getters
 * wrap the nullable fields in Optional.
 */
package com.selvovo.hub.integration.filter;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.time.LocalDate;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class WorklogFilter {

    @Nullable
    private final LocalDate startDate;
    @Nullable
    private final LocalDate endDate;

    public WorklogFilter(@Nullable LocalDate startDate, @Nullable LocalDate endDate) {
        // Passing two nulls throws IllegalArgumentException, and the two dates are not compared
        // with each other here.
        Preconditions.checkArgument(startDate != null || endDate != null,
                "Start and end date cannot both be null");
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Optional<LocalDate> getStartDate() {
        return Optional.ofNullable(startDate);
    }

    public Optional<LocalDate> getEndDate() {
        return Optional.ofNullable(endDate);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(WorklogFilter.class)
                .add("startDate", startDate)
                .add("endDate", endDate)
                .toString();
    }
}
