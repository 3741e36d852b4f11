/*
 * Immutable value for one converted worklog. ChangeXmlBuilder turns each value into a PeriodChange
 * under the resource's assignment, keeping start, end and duration and using the resource id only
 * to find that assignment.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.google.common.base.MoreObjects;

import java.util.UUID;

public class ChangeXmlWorklogData {
    private final String start;
    private final String end;
    private final long duration;
    private final UUID resourceId;

    public ChangeXmlWorklogData(final String start, final String end, final long duration, final UUID resourceId) {
        this.start = start;
        this.end = end;
        this.duration = duration;
        this.resourceId = resourceId;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public long getDuration() {
        return duration;
    }

    public UUID getResourceId() {
        return resourceId;
    }

    /**
     * Prints all four fields, for logs and debugging.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ChangeXmlWorklogData.class).add("start", start).add("end", end).add(
                "duration", duration).add("resourceId", resourceId).toString();
    }
}
