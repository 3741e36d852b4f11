/*
 * Builds artifact storage SQL for Oracle data sources: it keeps every inherited statement and
 * changes only listing, which wraps the unpaginated list query in Oracle pagination.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.sql.oracle.OraclePaginationStrategy;

import javax.inject.Inject;

public class OracleSqlArtifactStorageStatements extends DefaultSqlArtifactStorageStatements {
    private final OraclePaginationStrategy paginationStrategy;

    @Inject
    OracleSqlArtifactStorageStatements(OraclePaginationStrategy paginationStrategy) {
        super(DataSourceMatchers.oracle());
        this.paginationStrategy = Preconditions.checkNotNull(paginationStrategy);
    }

    @Override
    public String list(int offset, int maxNumRows) {
        return paginationStrategy.paginatedQuery(listWithoutPagination(), offset, maxNumRows);
    }
}
