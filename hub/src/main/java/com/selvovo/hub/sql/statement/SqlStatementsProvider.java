/*
 * Provides the SqlStatements implementation that matches a data source, chosen from the injected
 * set by DataSourceMatchingProvider. The injected constructor uses the data source qualified as
 * external persistence, and the protected one also takes an explicit default instance.
 */
package com.selvovo.hub.sql.statement;

import com.selvovo.hub.sql.datasource.DataSourceMatchingProvider;
import com.selvovo.hub.transaction.ExternalPersistence;

import java.util.Set;

import javax.inject.Inject;
import javax.sql.DataSource;

public class SqlStatementsProvider<T extends SqlStatements> extends DataSourceMatchingProvider<T> {

    /**
     * Only use in exceptional circumstances. For production scenarios, prefer
     * "SqlStatementsProvider(Set<T> instances, @ExternalPersistence DataSource dataSource)"
     */
    protected SqlStatementsProvider(Set<T> instances, T defaultInstance, DataSource dataSource) {
        super(instances, defaultInstance, dataSource);
    }

    @Inject
    public SqlStatementsProvider(Set<T> instances, @ExternalPersistence DataSource dataSource) {
        super(instances, dataSource);
    }

}
