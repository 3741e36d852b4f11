/*
 * Adapts the pair selects for PostgreSQL. The filters and the ordering match the default
 * statements, including NULLS LAST, while the page window comes from LimitOffsetPaginationStrategy
 * instead of the appended OFFSET/FETCH pattern.
 */
package com.selvovo.internal.hub.association.sql;

import com.selvovo.hub.association.ArtifactAssociationPairFilter;
import com.selvovo.hub.sql.LimitOffsetPaginationStrategy;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import javax.inject.Inject;

public class PostgresArtifactAssociationPairStorageStatements extends DefaultSqlArtifactAssociationPairStorageStatements {

    @Inject
    public PostgresArtifactAssociationPairStorageStatements() {
        super(DataSourceMatchers.postgres());
    }

    @Override
    public String select(int offset, int pageSize, ArtifactAssociationPairFilter filter) {
        String query = SELECT + whereClauseWithFilters(filter) + " ORDER BY HAS_ARTIFACT DESC,"
                + " LAST_PROCESSED_TIME DESC NULLS LAST, C.ID";
        // The ORDER BY is part of the query handed to the strategy; C.ID makes the order total, so
        // consecutive pages neither repeat nor skip rows.
        return new LimitOffsetPaginationStrategy().paginatedQuery(query, offset, pageSize);
    }

    @Override
    public String selectForExport(int offset, int pageSize, ArtifactAssociationPairFilter filter) {
        String query = SELECT_EXPORT + whereClauseWithFilters(filter) + " ORDER BY C.LAST_PROCESSED_TIME DESC, C.ID DESC";
        return new LimitOffsetPaginationStrategy().paginatedQuery(query, offset, pageSize);
    }
}
