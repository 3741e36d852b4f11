package com.selvovo.hub.model;

import java.time.Instant;

import com.google.common.base.Preconditions;

/**
 * A span of time from a start to an end instant.
 */
public class TimeFrame {

    public static TimeFrame create(Instant start, Instant end) {
        return new TimeFrame(start, end);
    }

    private final Instant start;
    private final Instant end;

    /**
     * Only null instants are refused; the order of start and end is not checked.
     */
    private TimeFrame(Instant start, Instant end) {
        this.start = Preconditions.checkNotNull(start, "Must provide a start");
        this.end = Preconditions.checkNotNull(end, "Must provide an end");
    }

    public Instant getStart() {
        return start;
    }

    public Instant getEnd() {
        return end;
    }
}
