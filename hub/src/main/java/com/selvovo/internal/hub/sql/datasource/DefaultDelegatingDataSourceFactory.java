/*
 * Wraps a raw DataSource in three layers. The innermost is an ExclusiveExecutionDataSource, which
 * takes a read lock from the executor service for each connection. Around it is a
 * LazyInitializerDataSource, which runs the schema initializer before each connection. The
 * outermost layer is whatever the ExclusiveAccessDataSourceFactory builds. A connection request
 * passes through the layers from the outside in, so schema initialization runs before the inner
 * read lock is taken.
 */
package com.selvovo.internal.hub.sql.datasource;

import com.selvovo.hub.sql.datasource.DelegatingDataSource;
import com.selvovo.hub.sql.datasource.DelegatingDataSourceFactory;
import com.selvovo.hub.sql.datasource.ExclusiveAccessDataSourceFactory;
import com.selvovo.hub.sql.liquibase.SqlDatabaseInitializer;
import com.selvovo.internal.hub.sql.DefaultDatabaseExecutorService;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class DefaultDelegatingDataSourceFactory implements DelegatingDataSourceFactory {

    private final SqlDatabaseInitializer databaseInitializer;

    private final ExclusiveAccessDataSourceFactory exclusiveAccessDataSourceFactory;

    private final DefaultDatabaseExecutorService executorService;

    /**
     * Because the calls are nested, the innermost wrapper is built first and the
     * ExclusiveAccessDataSourceFactory result is returned to the caller.
     */
    @Override
    public DataSource create(DataSource dataSource) {
        // note these are inverted as compared to use
        return exclusiveAccessDataSourceFactory.create(schemaInitializing(exclusivelyExecuting(dataSource)));
    }

    private DelegatingDataSource exclusivelyExecuting(DataSource availabilityAware) {
        return new ExclusiveExecutionDataSource(availabilityAware, executorService);
    }

    private DelegatingDataSource schemaInitializing(DataSource dataSource) {
        return new LazyInitializerDataSource(dataSource, databaseInitializer);
    }

    public DefaultDelegatingDataSourceFactory(SqlDatabaseInitializer databaseInitializer,
            ExclusiveAccessDataSourceFactory exclusiveAccessDataSourceFactory,
            DefaultDatabaseExecutorService executorService) {
        this.databaseInitializer = databaseInitializer;
        this.exclusiveAccessDataSourceFactory = exclusiveAccessDataSourceFactory;
        this.executorService = executorService;
    }

}
