/*
 * Postgres historical activity statements that page filtered item ids in the inherited order. They
 * also find a truncation timestamp through the injected limit/offset strategy, and they return no
 * read-uncommitted suffix.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.sql.LimitOffsetPaginationStrategy;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import javax.inject.Inject;

public class PostgresHistoricalActivityStorageStatements extends DefaultSqlHistoricalActivityStorageStatements {

    private final LimitOffsetPaginationStrategy paginationStrategy;

    @Inject
    public PostgresHistoricalActivityStorageStatements(LimitOffsetPaginationStrategy paginationStrategy) {
        super(DataSourceMatchers.postgres());
        this.paginationStrategy = Preconditions.checkNotNull(paginationStrategy);
    }

    @Override
    public String selectItems(ArtifactEventStorageFilter filter, int offset, int pageSize) {
        String query = "SELECT ID FROM HISTORICAL_ACTIVITY" + filterWhereClause(filter) + SELECT_ITEMS_ORDER_BY_CLAUSE;

        return paginationStrategy.paginatedQuery(query, offset, pageSize);
    }

    @Override
    public String selectTruncationTimestamp(int truncationRowLimit) {
        // Newest first, skipping truncationRowLimit rows and taking one. With a limit of 1000, for
        // example, this returns the archival time of the 1001st newest row.
        return paginationStrategy.paginatedQuery("SELECT ARCHIVAL_TIME FROM HISTORICAL_ACTIVITY ORDER BY ARCHIVAL_TIME DESC", truncationRowLimit, 1);
    }

    @Override
    public String readUncommitted() {
        // An empty string means the inherited queries get no read-uncommitted text appended.
        return "";
    }

}
