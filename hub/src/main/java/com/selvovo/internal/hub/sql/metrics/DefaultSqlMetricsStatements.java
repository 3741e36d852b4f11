/*
 * Builds the row-count query as a COUNT(*) over the table name quoted by the injected strategy,
 * followed by the dialect's uncommitted-read suffix. listTables is empty by default, which sends
 * DefaultSqlMetrics to JDBC metadata unless a dialect overrides it.
 */
package com.selvovo.internal.hub.sql.metrics;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;
import com.selvovo.hub.sql.statement.SqlIdentifierQuotingStrategy;

import java.util.Optional;

public abstract class DefaultSqlMetricsStatements extends DefaultSqlStatements implements SqlMetricsStatements {

    private final SqlIdentifierQuotingStrategy quotingStrategy;

    public DefaultSqlMetricsStatements(DataSourceMatcher matcher, SqlIdentifierQuotingStrategy quotingStrategy) {
        super(matcher);
        this.quotingStrategy = Preconditions.checkNotNull(quotingStrategy);
    }

    @Override
    public String countRows(String tableName) {
        return countBase() + quotingStrategy.apply(tableName) + uncommittedRead();
    }

    private String countBase() {
        return "SELECT COUNT(*) FROM ";
    }

    /**
     * Appended after the table name, so it must be either empty or begin with a space.
     */
    protected abstract String uncommittedRead();

    @Override
    public Optional<String> listTables() {
        return Optional.empty();
    }

}
