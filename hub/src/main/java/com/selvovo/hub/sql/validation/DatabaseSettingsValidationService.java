/*
 * Runs database settings validators against a connection and merges their results into one
 * ValidationStatus. Two sets are kept: a general set with every validator whose class carries
 * TransferOnly removed, and the transfer set injected under the TransferOnly qualifier. Each
 * public method picks one set, keeps only validators whose appliesTo accepts the connection, and
 * merges each result into a fresh status.
 */
package com.selvovo.hub.sql.validation;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.sql.Connection;
import java.util.Set;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DatabaseSettingsValidationService {

    private final Set<DatabaseSettingsValidator> validators;
    private final Set<DatabaseSettingsValidator> transferValidators;

    @Inject
    DatabaseSettingsValidationService(Set<DatabaseSettingsValidator> validators,
            @TransferOnly Set<DatabaseSettingsValidator> transferValidators) {
        // Qualified TransferOnly validators may also appear in the unqualified set, so they are
        // removed by their class annotation to keep them out of ordinary validation.
        this.validators = validators.stream()
                .filter(v -> !v.getClass().isAnnotationPresent(TransferOnly.class))
                .collect(ImmutableSet.toImmutableSet());
        this.transferValidators = ImmutableSet.copyOf(transferValidators);

        // Both injected sets must be non-empty, otherwise construction fails with
        // IllegalArgumentException.
        Preconditions.checkArgument(!validators.isEmpty());
        Preconditions.checkArgument(!transferValidators.isEmpty());
    }

    public ValidationStatus validate(Connection connection) {
        return applyValidators(validators, connection);
    }

    public ValidationStatus validateBeforeTransfer(Connection connection) {
        return applyValidators(transferValidators, connection);
    }

    private ValidationStatus applyValidators(Set<DatabaseSettingsValidator> validators,
            Connection connection) {
        ValidationStatus status = new ValidationStatus();
        // When no validator applies to the connection, an empty status is returned.
        applicableValidators(validators, connection).forEach(v -> status.merge(v.validate(connection)));
        return status;
    }

    private Stream<DatabaseSettingsValidator> applicableValidators(Set<DatabaseSettingsValidator> validators,
            Connection connection) {
        return validators.stream()
                .filter(v -> v.appliesTo(connection));
    }
}
