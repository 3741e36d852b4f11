/*
 * Liquibase custom task that checks database settings over the migration's JDBC connection and
 * stops the migration when they are not acceptable. executeCustomChange hands the connection to
 * the injected validation service and throws when the returned status is an error.
 */
package com.selvovo.internal.hub.sql.liquibase;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.sql.liquibase.CustomTaskChangeSupport;
import com.selvovo.hub.sql.validation.DatabaseSettingsValidationService;

import java.sql.Connection;

import javax.inject.Inject;

import liquibase.exception.CustomChangeException;

import org.springframework.stereotype.Component;

@Component
public class DatabaseSettingsChecker extends CustomTaskChangeSupport {
    /**
     * Fixed string returned as this change's Liquibase checksum, so the checksum stays the same
     * from run to run whatever the validation service does.
     */
    private static final String CHECKSUM = "605346d4-66cf-485f-9990-b57d40f0ad40";

    private final DatabaseSettingsValidationService settingsValidationService;

    @Inject
    DatabaseSettingsChecker(DatabaseSettingsValidationService settingsValidationService) {
        // Fails at construction when no validation service is supplied, instead of later during a
        // migration.
        this.settingsValidationService = Preconditions.checkNotNull(settingsValidationService);
    }

    @Override
    public String getConfirmationMessage() {
        return "Checked database settings";
    }

    @Override
    public String liquibaseChecksumString() {
        return CHECKSUM;
    }

    @Override
    public void executeCustomChange(Connection connection) throws CustomChangeException {
        ValidationStatus status = settingsValidationService.validate(connection);
        // Only an error status stops the migration; any other status lets the change finish.
        if (status.isError()) {
            // The whole status travels with the exception to whoever runs the migration.
            throw new ValidationException(status);
        }
    }
}
