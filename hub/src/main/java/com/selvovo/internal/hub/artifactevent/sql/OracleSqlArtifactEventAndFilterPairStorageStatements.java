/*
 * Oracle variant that pairs error filters with events through a single inner join. Its ON
 * condition accepts a match on either the filter's hash or its associated hash, in place of a
 * UNION of two joins. Paged listing appends the inherited where clause and an ordering, then
 * applies Oracle pagination.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterStorageFilter;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.sql.oracle.OraclePaginationStrategy;

public class OracleSqlArtifactEventAndFilterPairStorageStatements extends
        DefaultSqlArtifactEventAndFilterPairStorageStatements {

    /**
     * Left without an ON clause so the join condition can be composed separately below.
     */
    private static final String INNER_SELECT_WITHOUT_ON = 
            "SELECT ARTIFACT_EVENT_ERROR_FILTER.ID AS FILTER_ID, "
          + "ARTIFACT_EVENT.ID AS EVENT_ID, ARTIFACT_EVENT.SCHEDULE_TIME AS SCHEDULE_TIME, "
          + "ARTIFACT_EVENT.CREATION_TIME AS CREATION_TIME, ARTIFACT_EVENT.INTEGRATION_ID AS INTEGRATION_ID, "
          + "ARTIFACT_EVENT_ERROR_FILTER.SEARCH_TEXT AS SEARCH_TEXT FROM ARTIFACT_EVENT_ERROR_FILTER "
          + "INNER JOIN ARTIFACT_EVENT";
    /**
     * Because of the OR condition, a filter whose FILTER_HASH and FILTER_HASH_ASSOC both equal an
     * event's hash still yields one row for that pair.
     */
    protected static final String FULL_INNER_SELECT_ORACLE = "(" + INNER_SELECT_WITHOUT_ON
                  + " ON ARTIFACT_EVENT_ERROR_FILTER.FILTER_HASH = ARTIFACT_EVENT.FILTER_HASH "
                  + " OR ARTIFACT_EVENT_ERROR_FILTER.FILTER_HASH_ASSOC = ARTIFACT_EVENT.FILTER_HASH) EVENT_FILTER_PAIRS";
    /**
     * Only FILTER_ID and EVENT_ID are returned, while the MySQL variant also returns
     * INTEGRATION_ID.
     */
    protected static final String SELECT_IDS_WITHOUT_WHERE_ORACLE = "SELECT FILTER_ID, "
                  + "EVENT_ID FROM" + FULL_INNER_SELECT_ORACLE;

    public OracleSqlArtifactEventAndFilterPairStorageStatements() {
        super(DataSourceMatchers.oracle());
    }

    @Override
    public String listFiltersAndMatchingEventsIds(int offset,
            int pageSize, ArtifactEventErrorFilterStorageFilter filter,
            boolean forDeletion) {
        // Plain ascending order suffices here, because Oracle puts NULLs last in ascending sorts
        // by default.
        String orderQuery = forDeletion ? " ORDER BY CREATION_TIME, EVENT_ID"
                : " ORDER BY SCHEDULE_TIME, CREATION_TIME, INTEGRATION_ID";
        String query = SELECT_IDS_WITHOUT_WHERE_ORACLE
                + filterWhereClause(filter) + orderQuery;

        return new OraclePaginationStrategy().paginatedQuery(query, offset,
                pageSize);
    }


}
