/*
 * One page of activities, with the overall total and this page's offset. The constructor copies
 * the list into an immutable one, so callers cannot change it afterwards; a null list or null
 * element throws NullPointerException.
 */
package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class RestActivityPage {
    private final int total;
    private final int offset;
    private final List<RestActivity> activity;

    public RestActivityPage(int total, int offset, List<RestActivity> activity) {
        this.total = total;
        this.offset = offset;
        this.activity = ImmutableList.<RestActivity> copyOf(activity);
    }

    public int getTotal() {
        return total;
    }

    public int getOffset() {
        return offset;
    }

    public List<RestActivity> getActivity() {
        return activity;
    }

}
