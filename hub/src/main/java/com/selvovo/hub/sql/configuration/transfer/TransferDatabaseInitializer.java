/*
 * Single-method hook that receives the DataSource of a database to initialize.
 */
package com.selvovo.hub.sql.configuration.transfer;

import javax.sql.DataSource;

public interface TransferDatabaseInitializer {
    void initialize(DataSource source);
}
