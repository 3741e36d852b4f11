/*
 * One page of error filters, with the total across all pages and this page's offset. The list is
 * copied into an immutable list, so later changes to the caller's list do not show here, and a
 * null element makes the copy throw.
 */
package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class RestActivityErrorFilterPage {
    private final int total;
    private final int offset;
    private final List<RestActivityErrorFilter> filters;

    public RestActivityErrorFilterPage(int total, int offset, List<RestActivityErrorFilter> filters) {
        this.total = total;
        this.offset = offset;
        this.filters = ImmutableList.<RestActivityErrorFilter> copyOf(filters);
    }

    public int getTotal() {
        return total;
    }

    public int getOffset() {
        return offset;
    }

    public List<RestActivityErrorFilter> getFilters() {
        return filters;
    }
}
