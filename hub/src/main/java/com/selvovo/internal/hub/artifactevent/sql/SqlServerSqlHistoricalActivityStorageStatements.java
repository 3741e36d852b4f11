/*
 * Builds SQL Server statements for historical activity: a NOLOCK count, a page of IDs ordered by
 * SELECT_ITEMS_ORDER_BY, and a lookup of the archival time at which truncation starts.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.sql.sqlserver.SqlServerPaginationStatements;

public class SqlServerSqlHistoricalActivityStorageStatements
        extends DefaultSqlHistoricalActivityStorageStatements {

    private static final String WITH_NOLOCK = " WITH (NOLOCK)";

    protected SqlServerSqlHistoricalActivityStorageStatements() {
        super(DataSourceMatchers.sqlServer());
    }

    @Override
    public String count(ArtifactEventStorageFilter filter) {
        return countBase() +
                readUncommitted() +
                filterWhereClause(filter);
    }

    @Override
    protected String readUncommitted() {
        return WITH_NOLOCK;
    }

    @Override
    public String selectItems(ArtifactEventStorageFilter filter, int offset, int pageSize) {
        return new SqlServerPaginationStatements().selectWithPagination("HISTORICAL_ACTIVITY",
                ImmutableList.of("ID"), SELECT_ITEMS_ORDER_BY,
                filterWhereClause(filter),
                offset, pageSize);
    }

    @Override
    public String selectTruncationTimestamp(int truncationRowLimit) {
        // Sorting newest first, skipping truncationRowLimit rows and taking one row gives the
        // cutoff: with a limit of 1000 it returns the ARCHIVAL_TIME of the 1001st newest row.
        return new SqlServerPaginationStatements().selectWithPagination("HISTORICAL_ACTIVITY",
                ImmutableList.of("ARCHIVAL_TIME"), ImmutableList.of("ARCHIVAL_TIME DESC"),
                truncationRowLimit, 1);
    }
}
