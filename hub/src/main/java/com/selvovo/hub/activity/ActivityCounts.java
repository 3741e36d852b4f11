/*
 * Carries a total, pending, processing and error counts of activities, plus a fingerprint string,
 * all fixed at construction.
 */
package com.selvovo.hub.activity;

public class ActivityCounts {

    private final long total;
    private final long pending;
    private final long processing;
    private final long error;
    private final String fingerprint;

    /**
     * Stores the values as given; no check relates the three counts to the total or to zero.
     */
    public ActivityCounts(long total, long pending, long processing, long error, String fingerprint) {
	super();
	this.total = total;
	this.pending = pending;
	this.processing = processing;
	this.error = error;
	this.fingerprint = fingerprint;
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

    public String getFingerprint() {
	return fingerprint;
    }

}
