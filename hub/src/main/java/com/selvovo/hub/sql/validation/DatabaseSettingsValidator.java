package com.selvovo.hub.sql.validation;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.internal.hub.sql.SqlCheckedExecutor;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.Locale;
import java.util.Map;

/**
 * A validator for the database connection. These validators determine the ability to run the application against a
 * provided connection.
 */
public abstract class DatabaseSettingsValidator {

    /**
     * Perform validation.
     * 
     * @param connection
     *            the connection to validate
     * @return the result of validation containing any messages or problems
     */
    public abstract ValidationStatus validate(Connection connection);

    /**
     * Returns whether this validator is applicable to the provided connection. For example, a validator such as a DB2
     * validator might return false if the connection detects a connection with MySQL JDBC driver.
     * 
     * @param connection
     *            the connection to the database
     * @return true if the validator should run against the specified connection
     */
    public boolean appliesTo(Connection connection) {
        return SqlCheckedExecutor.call(() -> appliesTo(connection.getMetaData()));
    }

    private boolean appliesTo(DatabaseMetaData metaData) throws SQLException {
        return hasProductName(metaData);
    }

    /**
     * Matching is a case-insensitive substring test, so "MySQL" matches a reported product name of
     * "MySQL Community". A null product name never matches.
     */
    boolean hasProductName(DatabaseMetaData metaData) throws SQLException {
        String productName = metaData.getDatabaseProductName();
        return productName != null && productName.toLowerCase(Locale.ENGLISH)
                .contains(getApplicableDatabaseProductName().toLowerCase(Locale.ENGLISH));
    }

    /**
     * @return the applicable database product name (e.g., "MySQL") from this validator
     */
    protected abstract String getApplicableDatabaseProductName();

    protected ValidationStatus validateDatabaseVersion(Connection connection, int minimumMajorVersion,
            int minimumMinorVersion) {
        return validateDatabaseVersion(getDatabaseVersion(connection), minimumMajorVersion, minimumMinorVersion);
    }

    /**
     * The version is compared major first, then minor: with minimum 5.7, version 5.6 fails, while
     * 5.8 and 6.0 pass.
     */
    protected ValidationStatus validateDatabaseVersion(Map.Entry<Integer, Integer> databaseVersion,
            int minimumMajorVersion, int minimumMinorVersion) {
        int major = databaseVersion.getKey();
        int minor = databaseVersion.getValue();

        // the version is insufficient if the major version is below the minimum, or if the major version equals the
        // minimum and the minor version is below the minimum
        if (major < minimumMajorVersion || major == minimumMajorVersion && minor < minimumMinorVersion) {
            return ValidationStatus.builder()
                    .add("{0} version must be {1}.{2} or greater, but detected version was {3}.{4}.",
                            getApplicableDatabaseProductName(),
                            minimumMajorVersion,
                            minimumMinorVersion,
                            major,
                            minor).create();
        }
        // An empty status means the version is sufficient.
        return ValidationStatus.builder()
                .create();
    }

    protected Map.Entry<Integer, Integer> getDatabaseVersion(Connection connection) {
        return SqlCheckedExecutor.call(() -> {
            DatabaseMetaData metaData = connection.getMetaData();
            return new AbstractMap.SimpleEntry<Integer, Integer>(metaData.getDatabaseMajorVersion(),
                    metaData.getDatabaseMinorVersion());
        });
    }

}
