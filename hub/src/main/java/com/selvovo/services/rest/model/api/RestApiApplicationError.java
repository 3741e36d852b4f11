/*
 * Immutable REST representation of a single application error, described for the API schema
 * through Swagger annotations. The constructor rejects null for every one of its ten arguments
 * with Guava's Preconditions, which throw NullPointerException. It also copies the creation date
 * and the three lists, so the object shares no mutable state with its caller. The getters return
 * the stored values, except getCreated, which hands out a fresh Date each time. toString prints
 * only the creation time in milliseconds, the code, the message and the impact.
 */
package com.selvovo.services.rest.model.api;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.error.ErrorImpact;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;
import java.util.List;

/**
 * Provides error details
 * 
 */
@Schema(name = "Error", description = "Provides error details.")
public class RestApiApplicationError {

    @Schema(description = "An identifier that can be used to uniquely identify the error.", required = true)
    private final String id;

    @Schema(description = "The date and time that the error was created.", required = true)
    private final Date created;

    @Schema(description = "A code that identifies the type of error that occurred.  Error codes can be cross-referenced against the user guide.",
            required = true)
    private final String code;

    @Schema(description = "A message that provides a summary of the error.", required = true)
    private final String message;

    @Schema(description = "A detailed message that adds further information to the message.  The contents of this message are formatted as HTML.",
            required = true)
    private final String detailedMessageHtml;

    /**
     * Any non-null string is accepted here; the constructor does not enforce the three values
     * named in the schema.
     */
    @Schema(description = "An indication of the severity, one of \"ERROR\", \"WARNING\", or \"OK\".", required = true)
    private final String severity;

    @Schema(description = "Provides the list of related configuration elements.")
    private final List<RestConfigurationElementReference> configurationElements;

    @Schema(description = "Provides the list of related artifact handles.")
    private final List<RestArtifactHandleWithSummary> artifactHandles;

    @Schema(description = "An indication of the impact of the error, one of \"UNKNOWN\", \"BLOCKS_SERVICES\", \"SUSPENDS_SERVICES\", or \"LIMIT_FUNCTIONALITY\".",
            required = true)
    private final ErrorImpact impact;

    @Schema(description = "Provides the list of related time entries.")
    private final List<RestWorklog> timeEntries;

    public RestApiApplicationError(String id, Date created, String code, String message, String detailedMessageHtml,
            String severity, List<RestConfigurationElementReference> configurationElements,
            List<RestArtifactHandleWithSummary> artifactHandles, List<RestWorklog> timeEntries, ErrorImpact impact) {
        super();
        this.id = Preconditions.checkNotNull(id);
        // The date is copied by its millisecond value, so later changes to the caller's Date do
        // not reach this error; a null date fails in checkNotNull before getTime is called.
        this.created = new Date(Preconditions.checkNotNull(created).getTime());
        this.code = Preconditions.checkNotNull(code);
        this.message = Preconditions.checkNotNull(message);
        this.detailedMessageHtml = Preconditions.checkNotNull(detailedMessageHtml);
        this.severity = Preconditions.checkNotNull(severity);
        // ImmutableList.copyOf snapshots each list, so the getters return lists that reject
        // modification and ignore later changes to the caller's list; copyOf also throws
        // NullPointerException if any element is null.
        this.configurationElements = ImmutableList.copyOf(Preconditions.checkNotNull(configurationElements));
        this.artifactHandles = ImmutableList.copyOf(Preconditions.checkNotNull(artifactHandles));
        this.timeEntries = ImmutableList.copyOf(Preconditions.checkNotNull(timeEntries));
        this.impact = Preconditions.checkNotNull(impact);
    }

    public String getId() {
        return id;
    }

    /**
     * A new Date is returned on each call, because Date is mutable and returning the field would
     * let callers change the stored time.
     */
    public Date getCreated() {
        return new Date(created.getTime());
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetailedMessageHtml() {
        return detailedMessageHtml;
    }

    public String getSeverity() {
        return severity;
    }

    public List<RestConfigurationElementReference> getConfigurationElements() {
        return configurationElements;
    }

    public List<RestArtifactHandleWithSummary> getArtifactHandles() {
        return artifactHandles;
    }

    public List<RestWorklog> getTimeEntries() {
        return timeEntries;
    }

    public ErrorImpact getImpact() {
        return impact;
    }

    @Override
    public String toString() {
        // Only created (as epoch milliseconds), code, message and impact are printed; id,
        // severity, the HTML detail and the three lists are left out. getClass() makes a subclass
        // print its own name.
        return MoreObjects.toStringHelper(getClass()).add("created", created.getTime()).add("code", code)
                .add("message", message).add("impact", impact).toString();
    }

}
