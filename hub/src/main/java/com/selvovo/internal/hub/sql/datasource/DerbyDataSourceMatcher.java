package com.selvovo.internal.hub.sql.datasource;

import com.selvovo.hub.executor.CheckedExecutor;

import javax.sql.DataSource;

import org.apache.derby.jdbc.EmbeddedDataSource;

/**
 * A {@link DataSourceMatcher} that indicates whether the given {@link DataSource} matches an {@link EmbeddedDataSource}
 * for Derby.
 */
public class DerbyDataSourceMatcher extends DelegatingDataSourceMatcher {

    @Override
    protected boolean matchesExactly(final DataSource dataSource) {
        // A direct instance check comes first, then a JDBC wrapper check for sources that only
        // wrap Derby. Checked SQL exceptions are rethrown through the executor.
        return (dataSource instanceof EmbeddedDataSource)
                || CheckedExecutor.call(() -> dataSource.isWrapperFor(EmbeddedDataSource.class));
    }

}
