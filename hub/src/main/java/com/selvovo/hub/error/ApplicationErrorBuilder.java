/*
 * Collects the fields of an ApplicationError before it is built; only the ErrorType is required,
 * and every setter returns the same builder so calls can be chained before create(). The id and
 * creation date are filled when the builder is constructed, and impact starts as the error type's
 * impact. Source and both contexts stay null until set and are replaced by defaults in create().
 */
package com.selvovo.hub.error;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.CharMatcher;
import com.google.common.base.MoreObjects;
import com.selvovo.hub.context.HubContext;

import java.util.Date;
import java.util.UUID;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A builder for {@link ApplicationError}s. The required property is the {@link ErrorType}.
 */
public class ApplicationErrorBuilder {
    /**
     * A fresh random UUID for each builder; it has no whitespace, so it already meets the rules
     * that id() enforces.
     */
    private String id = UUID.randomUUID().toString();
    private final ErrorType errorType;
    private ErrorImpact impact;
    private @Nullable ErrorSource source;
    private @Nullable HubContext causeContext;
    private @Nullable HubContext participantContext;
    private @Nullable String detailMessage;
    private @Nullable Throwable exception;
    /**
     * Defaults to the moment the builder was made, not the moment create() runs.
     */
    private Date created = new Date();

    ApplicationErrorBuilder(final ErrorType errorType) {
        this.errorType = checkNotNull(errorType, "Must provide an errorType");
        this.impact = checkNotNull(errorType.getImpact());
    }

    public ApplicationErrorBuilder causeContext(final HubContext causeContext) {
        this.causeContext = checkNotNull(causeContext, "Must provide a causeContext");
        return this;
    }

    public ApplicationErrorBuilder participantContext(final HubContext participantContext) {
        this.participantContext = checkNotNull(participantContext, "Must provide a participantContext");
        return this;
    }

    public ApplicationErrorBuilder detailMessage(final @Nullable String detailMessage) {
        this.detailMessage = detailMessage;
        return this;
    }

    public ApplicationErrorBuilder exception(final @Nullable Throwable exception) {
        this.exception = exception;
        return this;
    }

    /**
     * Overrides the impact taken from the error type in the constructor.
     */
    public ApplicationErrorBuilder impact(final ErrorImpact impact) {
        this.impact = checkNotNull(impact, "Must provide an impact");
        return this;
    }

    /**
     * Set the source of this error. Defaults to {@link ErrorSource#UNSPECIFIED} when not set.
     */
    public ApplicationErrorBuilder source(final ErrorSource source) {
        this.source = checkNotNull(source, "Must provide a source");
        return this;
    }

    /**
     * Specify an id explicitly, rather than using an automatically-generated id.
     * 
     * @param id
     *            not null or empty, without whitespace
     * @return this builder
     */
    public ApplicationErrorBuilder id(final String id) {
        checkNotNull(id, "Must provide an id");
        checkArgument(!id.isEmpty(), "Must provide a non-empty id");
        // Rejects ids such as "err 1" or ones containing tabs or newlines.
        checkArgument(CharMatcher.whitespace().countIn(id) == 0, "id must not contain whitespace");
        this.id = checkNotNull(id, "Must provide an id");
        return this;
    }

    /**
     * Specify a creation date explicitly, rather than using the current date.
     */
    public ApplicationErrorBuilder created(final Date created) {
        // Copied so that later changes to the caller's Date do not alter the built error.
        this.created = new Date(checkNotNull(created, "Must provide created").getTime());
        return this;
    }

    public ApplicationError create() {
        // Builder state is not reset, so calling create() twice yields two errors sharing the same
        // id and date; an unset source becomes UNSPECIFIED and unset contexts become empty.
        return new ApplicationError(id, created, MoreObjects.firstNonNull(source, ErrorSource.UNSPECIFIED), errorType,
                impact, MoreObjects.firstNonNull(causeContext, HubContext.empty()),
                MoreObjects.firstNonNull(participantContext, HubContext.empty()), detailMessage, exception);
    }
}
