/*
 * An immutable summary of activity counts for REST clients. The total, pending, processing and
 * error counts come from the current counts, and the past count is supplied separately. The
 * fingerprint extends the current counts' fingerprint with the past count. For example, a
 * fingerprint "abc" with 12 past activities gives "abc-12", so the fingerprint changes when either
 * part does.
 */
package com.selvovo.services.rest.model;

import com.selvovo.hub.activity.ActivityCounts;

public class RestActivityCounts {
    private final long total;
    private final long pending;
    private final long processing;
    private final long error;
    private final long past;
    private final String fingerprint;

    private static String toFingerprint(ActivityCounts counts, long pastActivityCount) {
        return counts.getFingerprint() + "-" + pastActivityCount;
    }

    /**
     * Values are stored as given, with no check that the parts add up to the total.
     */
    public RestActivityCounts(long total, long pending, long processing, long error, long past, String fingerprint) {
        this.total = total;
        this.pending = pending;
        this.processing = processing;
        this.error = error;
        this.past = past;
        this.fingerprint = fingerprint;
    }

    /**
     * Builds the fingerprint from the same arguments as the counts, so the two cannot drift apart.
     */
    public RestActivityCounts(ActivityCounts currentActivityCounts, long pastActivityCount) {
        this(currentActivityCounts.getTotal(), currentActivityCounts.getPending(), currentActivityCounts
                .getProcessing(), currentActivityCounts.getError(), pastActivityCount, toFingerprint(
                currentActivityCounts, pastActivityCount));
    }

    public long getTotal() {
        return total;
    }

    public long getPending() {
        return pending;
    }

    public long getProcessing() {
        return processing;
    }

    public long getError() {
        return error;
    }

    public long getPast() {
        return past;
    }

    public String getFingerprint() {
        return fingerprint;
    }

}
