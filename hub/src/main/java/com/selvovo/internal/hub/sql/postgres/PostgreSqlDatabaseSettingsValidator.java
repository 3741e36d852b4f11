/*
 * Validates a PostgreSQL server only by requiring version 9.5 or later, using the inherited
 * version check for the comparison and its messages.
 */
package com.selvovo.internal.hub.sql.postgres;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.sql.validation.DatabaseSettingsValidator;

import java.sql.Connection;

import org.springframework.stereotype.Component;

@Component
public class PostgreSqlDatabaseSettingsValidator extends DatabaseSettingsValidator {

    private static final String PRODUCT_NAME = "PostgreSQL";
    private static final int MINIMUM_MAJOR_VERSION = 9;
    private static final int MINIMUM_MINOR_VERSION = 5;

    @Override
    public ValidationStatus validate(Connection connection) {
        // No server variables are queried here, only the version.
        return validateDatabaseVersion(connection, MINIMUM_MAJOR_VERSION, MINIMUM_MINOR_VERSION);
    }

    @Override
    protected String getApplicableDatabaseProductName() {
        return PRODUCT_NAME;
    }
}
