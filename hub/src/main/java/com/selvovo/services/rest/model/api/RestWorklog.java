/*
 * REST representation of a time entry: the worker's identifying field values, an optional start
 * date and an optional duration reduced to milliseconds. The worker map is copied into an
 * immutable map, and the start date is copied both on the way in and on the way out because
 * java.util.Date is mutable.
 */
package com.selvovo.services.rest.model.api;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.types.Duration;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

@Schema(name = "TimeEntry", description = "Provides time entry details.")
public class RestWorklog {
    @Schema(description = "A map of values by field identifier used to compose a unique identifier of the worker within the repository.", required = true)
    private final Map<String, String> worker;
    @Schema(description = "The start date without a time component.  This value is represented using the day of the provided timestamp at midnight UTC.", required = false)
    @Nullable
    private final Date start;
    @Schema(description = "The duration in milliseconds.", required = false)
    @Nullable
    private final Long duration;

    public RestWorklog(Map<String, String> workerIdentifierValues, @Nullable Date start, @Nullable Duration duration) {
        // ImmutableMap.copyOf rejects a null map, null keys and null values with
        // NullPointerException and keeps the caller's map separate from this entry.
        this.worker = ImmutableMap.copyOf(workerIdentifierValues);
        this.start = (start == null) ? null : new Date(start.getTime());
        // The Duration object is not kept; only its millisecond count is stored, and it stays null
        // when no duration was given.
        this.duration = (duration == null) ? null : duration.getAsMilliseconds();
    }

    public Map<String, String> getWorker() {
        return worker;
    }

    @Nullable
    public Date getStart() {
        // A new Date is returned on each call, so a caller that mutates the result cannot change
        // this entry.
        return (start == null) ? null : new Date(checkNotNull(start).getTime());
    }

    @Nullable
    public Long getDuration() {
        return duration;
    }

}
