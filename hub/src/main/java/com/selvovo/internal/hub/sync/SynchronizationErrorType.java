/*
 * Enumerates the errors raised by synchronization and by its configuration rules, such as the
 * containment scenario checks. Each constant carries a severity, a numeric code, an impact, a
 * default message and an optional exception type. The constructor turns these into a delegate
 * through ErrorTypes.createErrorType, and every ErrorType getter forwards to that delegate, so the
 * enum adds no behaviour of its own.
 */
package com.selvovo.internal.hub.sync;

import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;
import com.selvovo.internal.hub.sync.services.DependendentUnchangedSelectUpdateException;
import com.selvovo.internal.hub.sync.services.FieldConflictException;
import com.selvovo.internal.hub.sync.services.MultipleMatchingContainersException;
import com.selvovo.internal.hub.sync.services.NoMatchingRoutingFilterException;
import com.selvovo.internal.hub.sync.services.RouteContainmentConflictException;
import com.selvovo.internal.hub.sync.services.SynchronizationCreationLockUnavailableException;
import com.selvovo.internal.hub.sync.services.TargetArtifactRemovedException;
import com.selvovo.internal.hub.sync.services.UpdateNotSupportedException;
import com.selvovo.internal.hub.sync.testmanagement.PreviousArtifactNotSynchronizedException;

import org.eclipse.jdt.annotation.Nullable;

public enum SynchronizationErrorType implements ErrorType {
    /**
     * Codes run 50001, 50002, then rise by one from 50005 to 50021; no constant uses 50003 or
     * 50004.
     */
    TARGET_ARTIFACT_REMOVED(Status.Severity.ERROR, 50001, "Unable to propagate artifact changes since the target artifact has been removed.",
            TargetArtifactRemovedException.class),
    FIELD_CONFLICT(Status.Severity.ERROR, 50002, "A conflict has occurred during synchronization.", FieldConflictException.class),
    ROUTING_CONTAINMENT_CONFLICT(Status.Severity.ERROR, 50005, "A conflict has occurred during synchronization.", RouteContainmentConflictException.class),
    DEPENDENT_UNCHANGED_SELECT_UPDATE(Status.Severity.ERROR, 50006, "Unable to update artifact due to values for dependent single selects not found.", DependendentUnchangedSelectUpdateException.class),
    MULTIPLE_MATCHING_CONTAINERS(Status.Severity.ERROR, 50007, "Multiple matching containers were found.",
            MultipleMatchingContainersException.class),
    /**
     * A null exception type means the error is not tied to one exception class, as with the
     * configuration checks that build these errors directly.
     */
    MISSING_REQUIRED_LINK(Status.Severity.ERROR, 50008,
            "This integration cannot be started because a required relationship cannot be resolved.", null),
    TIME_TRACKING_MODEL_MUST_HAVE_WORKLOGS_FIELD(Status.Severity.ERROR, 50009,
            "Time Tracking integration model must have a field of type Time Entries.", null),
    TIME_TRACKING_COLLECTION_MUST_HAVE_WORKLOG_FIELD_MAPPING(Status.Severity.ERROR, 50010,
            "Time Tracking integration Collection must have a field mapping to a field of type Time Entries in the Model.", null),
    TIME_TRACKING_TARGET_COLLECTION_MUST_SUPPORT_IMPERSONATION(Status.Severity.WARNING, 50011,
            "Time Tracking integration target Collection does not support impersonation of the Worker field.", null),
    /**
     * Constants that list an impact use it; the rest get UNKNOWN from the shorter constructor.
     */
    TIME_TRACKING_COLLECTION_DOES_NOT_SUPPORT_WORKLOG_FILTERING(Status.Severity.ERROR, 50012, ErrorImpact.BLOCKS_SERVICES,
            "Time Tracking integration Collection does not support time entry filtering.", null),
    SYNCHRONIZATION_CREATION_LOCK_UNAVAILABLE(Status.Severity.WARNING, 50013, "Artifact cannot be created currently as other artifact creations are being processed.",
            SynchronizationCreationLockUnavailableException.class),
    INVALID_TEST_STEP_FLOW(Status.Severity.ERROR, 50014, ErrorImpact.BLOCKS_SERVICES, "The test step flow  configuration is invalid.", null),
    INTEGRATION_CONTAINMENT_SCENARIO_ROUTING_INVALID(Status.Severity.ERROR, 50015, ErrorImpact.BLOCKS_SERVICES,
            "The routing configuration for this container + work item integration is invalid.", null),
    /**
     * UNKNOWN is given here explicitly, which matches what the shorter constructor would supply.
     */
    NO_MATCHING_ROUTING_FILTER(Status.Severity.ERROR, 50016, ErrorImpact.UNKNOWN,
            "Artifact could not be processed as it did not meet any of the configured conditions on the Shared Container Mirroring page.",
            NoMatchingRoutingFilterException.class),
    CONTAINER_INTEGRATION_WITH_SHARED_ROUTING_MISSING_REQUIRED_FIELD_MAPPINGS(Status.Severity.ERROR, 50017,
            ErrorImpact.BLOCKS_SERVICES, "The integration is missing required field mappings.", null),
    PREVIOUS_ARTIFACT_NOT_CREATED(Status.Severity.ERROR, 50018, ErrorImpact.UNKNOWN,
            "The artifact could not be processed as the artifact it depends on has not synchronized.",
            PreviousArtifactNotSynchronizedException.class),
    ARTIFACT_MATCHING_CANNOT_BE_USED_WITH_SCRIPTED_PARENT_MAPPING(Status.Severity.ERROR, 50019, ErrorImpact.BLOCKS_SERVICES,
            "Container matching cannot be enabled when the parent field is mapped with an extension.", null),
    CONTAINER_INTEGRATION_COLLECTIONS_MUST_BE_SINGLE_TYPE(Status.Severity.ERROR, 50020, ErrorImpact.BLOCKS_SERVICES,
            "Collections with multiple artifact types cannot be used in a Container + Work Item Synchronization.", null),
    UPDATE_NOT_SUPPORTED(Status.Severity.ERROR, 50021, "Update for this artifact is not supported.", UpdateNotSupportedException.class);

    /**
     * Assigned once in the constructor and read by every getter below.
     */
    private ErrorType delegate;

    /**
     * Defaults the impact to UNKNOWN and delegates to the full constructor.
     */
    private SynchronizationErrorType(Status.Severity severity, long code, String message, @Nullable Class<? extends Throwable> exceptionType) {
        this(severity, code, ErrorImpact.UNKNOWN, message, exceptionType);
    }

    /**
     * The constant itself is passed along with its settings, so the created delegate receives a
     * reference to the enum value that owns it.
     */
    private SynchronizationErrorType(Status.Severity severity, long code, ErrorImpact impact, String message, @Nullable Class<? extends Throwable> exceptionType) {
        this.delegate = ErrorTypes.createErrorType(severity, code, impact, message, this, exceptionType);
    }

    @Override
    public String getCode() {
        return delegate.getCode();
    }

    @Override
    public String getMessage() {
        return delegate.getMessage();
    }

    @Override
    public Status.Severity getSeverity() {
        return delegate.getSeverity();
    }

    @Override
    public ErrorImpact getImpact() {
        return delegate.getImpact();
    }

    @Override
    public RichText getDetailedMessage() {
        return delegate.getDetailedMessage();
    }

    /**
     * Returns null for constants built with a null exception type.
     */
    @Override
    @Nullable
    public Class<? extends Throwable> getExceptionType() {
        return delegate.getExceptionType();
    }
}
