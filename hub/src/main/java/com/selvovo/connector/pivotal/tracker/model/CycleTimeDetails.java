/*
 * Gson-mapped holder for a story's cycle-time breakdown. It has a total, plus a time value and a
 * count for each of the started, finished, delivered and rejected states. The fields have no
 * setters and are filled only by deserialization. A key missing from the JSON leaves its field
 * null, so any getter may return null.
 */
package com.selvovo.connector.pivotal.tracker.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class CycleTimeDetails {
    /**
     * Boxed Long fields let a missing key stay null instead of defaulting to zero, so callers can
     * tell an absent value from a zero one.
     */
    @SerializedName("total_cycle_time")
    private Long totalCycleTime;

    @SerializedName("started_time")
    private Long startedTime;

    @SerializedName("started_count")
    private Long startedCount;

    @SerializedName("finished_time")
    private Long finishedTime;

    @SerializedName("finished_count")
    private Long finishedCount;

    @SerializedName("delivered_time")
    private Long deliveredTime;

    @SerializedName("delivered_count")
    private Long deliveredCount;

    @SerializedName("rejected_time")
    private Long rejectedTime;

    @SerializedName("rejected_count")
    private Long rejectedCount;

    @Nullable
    public Long getTotalCycleTime() {
        return totalCycleTime;
    }

    @Nullable
    public Long getStartedTime() {
        return startedTime;
    }

    @Nullable
    public Long getStartedCount() {
        return startedCount;
    }

    @Nullable
    public Long getFinishedTime() {
        return finishedTime;
    }

    @Nullable
    public Long getFinishedCount() {
        return finishedCount;
    }

    @Nullable
    public Long getDeliveredTime() {
        return deliveredTime;
    }

    @Nullable
    public Long getDeliveredCount() {
        return deliveredCount;
    }

    @Nullable
    public Long getRejectedTime() {
        return rejectedTime;
    }

    @Nullable
    public Long getRejectedCount() {
        return rejectedCount;
    }

}
