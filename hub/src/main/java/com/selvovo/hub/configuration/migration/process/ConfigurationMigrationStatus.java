/*
 * Immutable pairing of a migration process status with its errors, checked at construction so that
 * the error list is non-empty exactly when the status is IN_ERROR; a mismatch throws
 * IllegalStateException.
 */
package com.selvovo.hub.configuration.migration.process;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.executor.ProcessStatus;

import java.util.List;

/**
 * In the case that the status is not in error, this will simply have empty errors.
 */
public class ConfigurationMigrationStatus {

    private final ProcessStatus status;
    private final List<ApplicationError> errors;

    public ConfigurationMigrationStatus(ProcessStatus status, List<ApplicationError> errors) {
        this.status = checkNotNull(status);
        // copyOf also rejects a null list or null elements with NullPointerException, and the
        // stored list cannot be modified by callers.
        this.errors = ImmutableList.copyOf(errors);
        checkState(errorsAreOnlyAllowedIffCompletedWithErrors(status, errors),
                "errors can only be non empty when status is %s", ProcessStatus.IN_ERROR.name());
    }

    public List<ApplicationError> getErrors() {
        return errors;
    }

    public ProcessStatus getStatus() {
        return status;
    }

    private boolean errorsAreOnlyAllowedIffCompletedWithErrors(ProcessStatus status, List<ApplicationError> errors) {
        // For example, IN_ERROR with an empty list, or COMPLETED with one error, both give false
        // and fail the constructor's check.
        return (status == ProcessStatus.IN_ERROR && !errors.isEmpty())
                || (status != ProcessStatus.IN_ERROR && errors.isEmpty());
    }
}
