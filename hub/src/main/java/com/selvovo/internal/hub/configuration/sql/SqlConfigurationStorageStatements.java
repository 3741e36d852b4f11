package com.selvovo.internal.hub.configuration.sql;

import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import java.text.MessageFormat;

import org.springframework.stereotype.Component;

@Component
public class SqlConfigurationStorageStatements extends DefaultSqlStatements {

    static final String TABLE_NAME = "CONFIGURATION";

    /**
     * Retrieve the configuration
     *
     */
    public String retrieve() {
        // Selects every row; the single-value reader takes one of them.
        return MessageFormat.format("SELECT CONFIGURATION_DATA FROM {0}", TABLE_NAME);
    }

    /**
     * Insert the configuration data
     *
     * Args:
     * <ol>
     * <li>created
     * <li>configuration data
     * </ol>
     *
     * @return the sql
     */
    public String insert() {
        return MessageFormat.format("INSERT INTO {0} (CREATED, CONFIGURATION_DATA) VALUES (?, ?)", TABLE_NAME);
    }

    /**
     * Update the configuration data
     *
     * Args:
     * <ol>
     * <li>created
     * <li>configuration data
     * </ol>
     *
     *
     * @return the sql
     */
    public String update() {
        // There is no WHERE clause, so every row is overwritten; the table is treated as holding a
        // single configuration row.
        return MessageFormat.format("UPDATE {0} SET CREATED = ?, CONFIGURATION_DATA = ?", TABLE_NAME);
    }
}
