package com.selvovo.hub.sql.liquibase;

import javax.sql.DataSource;

/**
 * Prepares the schema of a data source before it is used.
 */
public interface SqlDatabaseInitializer {
    /**
     * Initialize the database at the given {@link DataSource}
     */
    public void initialize(DataSource dataSource);
}
