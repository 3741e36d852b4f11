/*
 * Pairs each source table with the target table whose name matches ignoring case, and checks that
 * the pairing is usable before data is copied. getValidationStatus collects the problems for every
 * source table, checkValid turns any error into a ValidationException, and getTargetTable throws
 * IllegalStateException when a source table has no match. Target tables with no source counterpart
 * produce no error.
 */
package com.selvovo.internal.hub.sql.configuration.transfer;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.text.MessageFormat;
import java.util.Optional;

/**
 * Maps the tables from a source database schema to tables in a target database schema.
 */
class DatabaseTransferTableMapping {
    private final SqlSchema sourceSchema;
    private final SqlSchema targetSchema;

    public DatabaseTransferTableMapping(SqlSchema sourceSchema, SqlSchema targetSchema) {
        this.sourceSchema = Preconditions.checkNotNull(sourceSchema, "Must provide a sourceSchema");
        this.targetSchema = Preconditions.checkNotNull(targetSchema, "Must provide a targetSchema");
    }

    public SqlSchema getSourceSchema() {
        return sourceSchema;
    }

    public SqlSchema getTargetSchema() {
        return targetSchema;
    }

    public SqlTable getTargetTable(SqlTable sourceTable) {
        Preconditions.checkNotNull(sourceTable, "Must provide a sourceTable");
        return findTarget(sourceTable).orElseThrow(() -> noTargetTableCorrespondingToSourceTableException(sourceTable));
    }

    public void checkValid() {
        ValidationStatus status = getValidationStatus();
        if (status.isError()) {
            throw new ValidationException(status);
        }
    }

    public ValidationStatus getValidationStatus() {
        ValidationStatus status = new ValidationStatus();
        // Each source table is checked on its own, so one run reports every problem instead of
        // stopping at the first.
        sourceSchema.getTables().forEach(t -> validateMapping(t, status));
        return status;
    }

    private void validateMapping(SqlTable sourceTable, ValidationStatus status) {
        Optional<SqlTable> target = findTarget(sourceTable);
        if (target.isPresent()) {
            validateMapping(status, sourceTable, target.get());
        } else {
            status.addError(
                    MessageFormat.format("Source table \"{0}\" has no corresponding target table.",
                            sourceTable.getName()));
        }
    }

    private void validateMapping(ValidationStatus status, SqlTable sourceTable, SqlTable targetTable) {
        // Column counts are compared first. When they differ, column names are not checked, so a
        // table reports either a count error or missing-column errors, never both.
        if (sourceTable.getColumns().size() != targetTable.getColumns().size()) {
            status.addError(
                    MessageFormat.format(
                            "Expected table \"{0}\" to have the same number of columns in both source and target databases.",
                            targetTable.getName()));
        } else {
            for (SqlColumn sourceColumn : sourceTable.getColumns()) {
                // Every source column name must exist in the target; since the counts are equal, a
                // missing name means the target has a different column in its place. Column types
                // and order are not compared here.
                Optional<SqlColumn> targetColumn = targetTable.getColumnByName(sourceColumn.getName());
                if (!targetColumn.isPresent()) {
                    status.addError(MessageFormat.format("Expected to find column \"{0}\" in target table \"{1}\".",
                            sourceColumn.getName(), targetTable.getName()));
                }
            }
        }
    }

    private Optional<SqlTable> findTarget(SqlTable sourceTable) {
        // The name comparison ignores case, so a source table ORDERS maps to a target table
        // orders. If two target tables differ only in case, the first in the target schema's table
        // list is used.
        return targetSchema.getTables().stream()
                .filter(target -> target.getName().equalsIgnoreCase(sourceTable.getName())).findFirst();
    }

    private RuntimeException noTargetTableCorrespondingToSourceTableException(SqlTable sourceTable) {
        return new IllegalStateException(MessageFormat.format(
                "Expected to find database table named \"{0}\" in the target database", sourceTable.getName()));
    }
}
