/*
 * Runs the SQL database initializer against the delegate on every connection request and then
 * returns the delegate's connection. Nothing here records that initialization has already
 * happened.
 */
package com.selvovo.internal.hub.sql.datasource;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.datasource.DelegatingDataSource;
import com.selvovo.hub.sql.liquibase.SqlDatabaseInitializer;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Provides {@link DataSource} that ensure database initialization upon requesting a connection.
 */
public class LazyInitializerDataSource extends DelegatingDataSource {

    private final SqlDatabaseInitializer initializer;

    public LazyInitializerDataSource(DataSource dataSource, SqlDatabaseInitializer databaseInitializer) {
        super(dataSource);
        this.initializer = Preconditions.checkNotNull(databaseInitializer);
    }

    @Override
    public Connection getConnection() throws SQLException {
        // If initialize throws, no connection is opened.
        initializer.initialize(getDelegate());
        return getDelegate().getConnection();
    }

}
