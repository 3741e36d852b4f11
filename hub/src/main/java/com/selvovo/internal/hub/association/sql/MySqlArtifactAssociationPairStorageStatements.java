/*
 * Adapts the pair selects for MySQL. Both paged queries keep the default filters but build their
 * own ORDER BY. They then hand the query to LimitOffsetPaginationStrategy for the page window
 * instead of appending the OFFSET/FETCH pattern.
 */
package com.selvovo.internal.hub.association.sql;

import com.selvovo.hub.association.ArtifactAssociationPairFilter;
import com.selvovo.hub.sql.LimitOffsetPaginationStrategy;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import javax.inject.Inject;

public class MySqlArtifactAssociationPairStorageStatements extends DefaultSqlArtifactAssociationPairStorageStatements {

    @Inject
    public MySqlArtifactAssociationPairStorageStatements() {
        super(DataSourceMatchers.mysql());
    }

    @Override
    public String select(int offset, int pageSize, ArtifactAssociationPairFilter filter) {
        // NULLS LAST is left out because MySQL does not accept it; MySQL already sorts NULLs after
        // other values in a DESC order.
        String orderBy = " ORDER BY HAS_ARTIFACT DESC, LAST_PROCESSED_TIME DESC, C.ID";
        String query = SELECT + whereClauseWithFilters(filter) + orderBy;
        return new LimitOffsetPaginationStrategy().paginatedQuery(query, offset, pageSize);
    }

    @Override
    public String selectForExport(int offset, int pageSize, ArtifactAssociationPairFilter filter) {
        String orderBy = " ORDER BY C.LAST_PROCESSED_TIME DESC, C.ID DESC";
        String query = SELECT_EXPORT + whereClauseWithFilters(filter) + orderBy;
        return new LimitOffsetPaginationStrategy().paginatedQuery(query, offset, pageSize);
    }
}
