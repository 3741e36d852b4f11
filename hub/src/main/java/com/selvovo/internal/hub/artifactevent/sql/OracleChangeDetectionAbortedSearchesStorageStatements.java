/*
 * Oracle variant of the aborted-searches statements. It takes the inherited unpaginated list query
 * and pages it with the injected Oracle pagination strategy.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.sql.oracle.OraclePaginationStrategy;

import javax.inject.Inject;

public class OracleChangeDetectionAbortedSearchesStorageStatements extends DefaultChangeDetectionAbortedSearchesStorageStatements {

    private final OraclePaginationStrategy paginationStrategy;

    @Inject
    OracleChangeDetectionAbortedSearchesStorageStatements(OraclePaginationStrategy paginationStrategy) {
        super(DataSourceMatchers.oracle());
        // A missing strategy fails here with NullPointerException, at construction rather than on
        // the first list call.
        this.paginationStrategy = Preconditions.checkNotNull(paginationStrategy);
    }

    @Override
    public String list(int offset, int pageSize) {
        return paginationStrategy.paginatedQuery(listWithoutPagination(), offset, pageSize);
    }

}
