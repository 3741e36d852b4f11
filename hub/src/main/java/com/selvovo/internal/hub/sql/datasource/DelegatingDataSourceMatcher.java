/*
 * Matches a DataSource by unwrapping DelegatingDataSource layers recursively until it reaches a
 * source that is not delegating. It then asks the subclass's matchesExactly about that innermost
 * source.
 */
package com.selvovo.internal.hub.sql.datasource;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.datasource.DelegatingDataSource;

import javax.sql.DataSource;

/**
 * A {@link DataSourceMatcher} that handles generic references to {@link DelegatingDataSource}s.
 */
abstract class DelegatingDataSourceMatcher implements DataSourceMatcher {

    @Override
    public boolean matches(DataSource dataSource) {
        Preconditions.checkNotNull(dataSource, "Must provide a dataSource");

        // For example, a LazyInitializerDataSource over an ExclusiveExecutionDataSource over X
        // recurses twice and then calls matchesExactly(X).
        if (dataSource instanceof DelegatingDataSource) {
            DataSource delegate = ((DelegatingDataSource) dataSource).getDelegate();
            return matches(delegate);
        } else {
            return matchesExactly(dataSource);
        }
    }

    protected abstract boolean matchesExactly(DataSource dataSource);
}
