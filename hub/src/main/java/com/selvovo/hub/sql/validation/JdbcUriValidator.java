package com.selvovo.hub.sql.validation;

import com.selvovo.artifacts.validation.ValidationStatus;

import java.util.Set;

/**
 * Validates a JDBC URI for the drivers named by getApplicableJdbcDriverClassNames.
 */
public interface JdbcUriValidator {
    /**
     * @return the class names of JDBC drivers that conform to this validator
     */
    Set<String> getApplicableJdbcDriverClassNames();

    ValidationStatus validate(String jdbcUri);
}
