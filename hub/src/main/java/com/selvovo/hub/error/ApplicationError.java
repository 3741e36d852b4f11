/*
 * Holds one immutable recorded error. An ErrorType supplies the code, severity, base message and
 * detailed text, and the instance adds an id, creation time, source, impact, two contexts, an
 * optional detail message and an optional exception. Instances are made only through
 * ApplicationErrorBuilder, whose create() fills in defaults and calls the package-private
 * constructor. copy() goes the other way and turns an error back into a preloaded builder.
 * Equality covers every non-transient field, so two errors of the same type with different ids are
 * not equal.
 */
package com.selvovo.hub.error;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.context.HubContext;

import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * An error recorded by the application, with its type, source, impact and contexts.
 */
@EqualsAndHashCode
public class ApplicationError implements Status {
    @Getter
    private final String id;
    /**
     * Defensively copied both in the constructor and in getCreated(), since Date is mutable and
     * this field takes part in equals and hashCode.
     */
    private final Date created;
    private final ErrorType errorType;
    private final @Nullable String detailMessage;
    // transient fields are left out of equals and hashCode
    @Getter
    private final transient @Nullable Throwable exception;
    @Getter
    private final ErrorSource source;
    @Getter
    private final HubContext causeContext;
    @Getter
    private final HubContext participantContext;
    @Getter
    private final ErrorImpact impact;

    public static ApplicationErrorBuilder builder(final ErrorType errorType) {
        return new ApplicationErrorBuilder(errorType);
    }

    public static ApplicationErrorBuilder builderWithDefaultErrorType() {
        return builder(ErrorTypes.unexpectedException());
    }

    /**
     * Carries the status message and exception into the builder; the caller still sets the
     * contexts and calls create().
     */
    public static ApplicationErrorBuilder fromValidationStatus(final ErrorType errorType,
            final ValidationStatus status) {
        return builder(errorType).detailMessage(status.getMessage()).exception(status.getException());
    }

    ApplicationError(final String id, final Date created, final ErrorSource source, final ErrorType errorType,
            final ErrorImpact impact, final HubContext causeContext, final HubContext participantContext,
            final @Nullable String detailMessage, final @Nullable Throwable exception) {
        this.id = checkNotNull(id);
        this.created = new Date(checkNotNull(created).getTime());
        this.errorType = checkNotNull(errorType);
        this.impact = checkNotNull(impact);
        this.causeContext = checkNotNull(causeContext);
        // The stored participant context is widened to include the cause context, so
        // getParticipantContext() returns the union of both, not just the value passed in.
        this.participantContext = checkNotNull(participantContext).union(causeContext);
        this.detailMessage = detailMessage;
        this.exception = exception;
        this.source = checkNotNull(source);
    }

    public RichText getDetailedMessage() {
        return errorType.getDetailedMessage();
    }

    public String getMessage() {
        return createMessage(errorType, detailMessage);
    }

    public Status.Severity getSeverity() {
        return errorType.getSeverity();
    }

    public String getCode() {
        return errorType.getCode();
    }

    public Date getCreated() {
        return new Date(created.getTime());
    }

    public ApplicationErrorBuilder copy() {
        // builder(errorType) resets impact to the type's own impact, so the later impact(impact)
        // call is what keeps an impact that was overridden on this error.
        return builder(errorType).id(id).created(created).detailMessage(detailMessage).exception(exception)
                .source(source).causeContext(causeContext).participantContext(participantContext).impact(impact);
    }

    /**
     * Example: a type message "Sync failed." with detail "timeout" gives "Sync failed. timeout",
     * while a null or empty detail gives just "Sync failed.".
     */
    private String createMessage(final ErrorType errorCode, final @Nullable String detailMessage) {
        if (Strings.isNullOrEmpty(detailMessage)) {
            return errorCode.getMessage();
        }
        return MessageFormat.format("{0} {1}", errorCode.getMessage(), detailMessage);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ApplicationError.class).add("code", errorType.getCode())
                .add("severity", getSeverity()).add("impact", impact).add("source", source).add("id", id)
                .add("message", getMessage()).add("created", DateTimeFieldBuilder.formatAsIso8601DateTime(created))
                .toString();
    }
}
