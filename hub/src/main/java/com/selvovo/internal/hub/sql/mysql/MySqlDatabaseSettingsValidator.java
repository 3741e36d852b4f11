/*
 * Checks that a MySQL server is at least version 5.7 and that selected server variables hold
 * allowed values. validate first merges the version check into one status. Only if that status has
 * no error does it pick a variable set by major version. It then queries each variable with SELECT
 * @@name and merges a message for every missing or disallowed value.
 */
package com.selvovo.internal.hub.sql.mysql;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.validation.DatabaseSettingsValidator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class MySqlDatabaseSettingsValidator extends DatabaseSettingsValidator {

    private static final String PRODUCT_NAME = "MySQL";
    private static final int MINIMUM_MYSQL_MAJOR_VERSION = 5;
    private static final int MINIMUM_MYSQL_MINOR_VERSION = 7;
    /**
     * Settings for servers below 8: each variable maps to the lowercase values it may take, and a
     * value passes when its lowercase form is in the list.
     */
    private final Map<String, List<String>> SETTINGS_TO_CHECK_FOR_5_7 = ImmutableMap
            .<String, List<String>> builder()
            .put("character_set_database", ImmutableList.of("utf8", "utf8mb3"))
            .put("innodb_default_row_format", ImmutableList.of("dynamic"))
            .put("innodb_file_format", ImmutableList.of("barracuda"))
            .put("innodb_file_per_table", ImmutableList.of("1"))
            .put("innodb_large_prefix", ImmutableList.of("1"))
            .build();

    /**
     * Settings for 8 and later: the same checks without innodb_file_format and
     * innodb_large_prefix.
     */
    private final Map<String, List<String>> SETTINGS_TO_CHECK_FOR_8_0 = ImmutableMap
            .<String, List<String>> builder()
            .put("character_set_database", ImmutableList.of("utf8", "utf8mb3"))
            .put("innodb_default_row_format", ImmutableList.of("dynamic"))
            .put("innodb_file_per_table", ImmutableList.of("1"))
            .build();


    @Override
    public ValidationStatus validate(Connection connection) {
        ValidationStatus status = new ValidationStatus();
        Map.Entry<Integer, Integer> version = getDatabaseVersion(connection);
        status.merge(validateDatabaseVersion(version, MINIMUM_MYSQL_MAJOR_VERSION, MINIMUM_MYSQL_MINOR_VERSION));
        // Variable checks run only when the version check added no error, so an unsupported
        // version yields just the version message.
        if (!status.isError()) {
            // A major version of 8 or above selects the 8.0 set, while e.g. 5.7 uses the 5.7 set.
            if (version.getKey() >= 8) {
                SETTINGS_TO_CHECK_FOR_8_0.entrySet().forEach(
                        entry -> status.merge(checkVariable(connection, entry.getKey(), entry.getValue())));
            } else {
                SETTINGS_TO_CHECK_FOR_5_7.entrySet().forEach(
                        entry -> status.merge(checkVariable(connection, entry.getKey(), entry.getValue())));
            }
        }
        return status;
    }

    @Override
    protected String getApplicableDatabaseProductName() {
        return PRODUCT_NAME;
    }

    ValidationStatus checkVariable(Connection connection, String variableName, List<String> expectedValues) {
        // Builds e.g. SELECT @@innodb_file_per_table. The name goes straight into the text, and in
        // validate it always comes from the maps above.
        String sql = MessageFormat.format("SELECT @@{0}", variableName);
        Optional<String> value = new SingleValueSqlPreparedStatement<String>(connection, sql) {

            @Override
            protected String createValue(ResultSet resultSet) throws SQLException {
                return resultSet.getString(1);
            }
        }.perform();
        // When perform returns empty, a missing-value message is reported instead of a comparison.
        return value.map(v -> checkVariable(variableName, expectedValues, v)).orElseGet(
                () -> newMissingValueStatus(variableName));
    }

    private ValidationStatus newMissingValueStatus(String variableName) {
        return ValidationStatus.builder()
                .add("Expected value for MySQL variable {0} but got none.", variableName)
                .create();
    }
    
    private ValidationStatus checkVariable(String variableName, List<String> expectedValues, String actualValue) {
        // Only the actual value is lowercased, so expected values must be listed in lowercase. For
        // example, DYNAMIC passes, and a failure message shows the original text.
        if (expectedValues.contains(actualValue.toLowerCase())) {
            return ValidationStatus.builder().create();
        }
        return ValidationStatus.builder()
                .add("MySQL server variable {0} must be one of {1}, value is \"{2}\".", variableName, expectedValues, actualValue)
                .create();
    }
}
