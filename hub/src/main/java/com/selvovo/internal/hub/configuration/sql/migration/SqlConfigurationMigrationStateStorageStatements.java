package com.selvovo.internal.hub.configuration.sql.migration;

import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import org.springframework.stereotype.Component;

@Component
class SqlConfigurationMigrationStateStorageStatements extends DefaultSqlStatements {

    static final String TABLE_NAME = "CONFIGURATION_MIGRATION_STATE";

    /**
     * Select the state
     *
     * @return the sql
     */
    public String select() {
        return "SELECT STATE FROM " + TABLE_NAME;
    }

    /**
     * Update the state
     *
     * Params: 1 - state data
     *
     * @return the sql
     */
    public String update() {
        // There is no WHERE clause, so every row is overwritten; the table holds at most one
        // state.
        return "UPDATE " + TABLE_NAME + " SET STATE = ?";
    }

    /**
     * Insert the state
     *
     * Params: 1 - state data
     *
     * @return the sql
     */
    public String insert() {
        return "INSERT INTO " + TABLE_NAME + " (STATE) VALUES (?)";
    }

    /**
     * Delete the state
     *
     * @return the sql
     */
    public String delete() {
        // Deletes all rows, which clears the stored migration state entirely.
        return "DELETE FROM " + TABLE_NAME;
    }
}
