/*
 * Builds MySQL SQL that pairs artifact event error filters with the artifact events whose
 * FILTER_HASH equals either the filter's own FILTER_HASH or its FILTER_HASH_ASSOC. The full
 * listing keeps every filter, even one with no matching event. The paged listing keeps only
 * matched pairs, adds the inherited where clause and one of two orderings, and then wraps the
 * result in limit/offset pagination.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterStorageFilter;
import com.selvovo.hub.sql.LimitOffsetPaginationStrategy;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class MySqlSqlArtifactEventAndFilterPairStorageStatements extends
        DefaultSqlArtifactEventAndFilterPairStorageStatements {

    /**
     * Negating SCHEDULE_TIME and sorting descending gives ascending schedule order. MySQL treats
     * NULL as lowest and its negation stays NULL, so events with no schedule time sort last.
     */
    private static final String ORDER_BY_CLAUSE = " ORDER BY -SCHEDULE_TIME DESC, CREATION_TIME, INTEGRATION_ID";
    /**
     * The same negation trick orders by oldest creation time first, with NULLs last and EVENT_ID
     * breaking ties.
     */
    private static final String ORDER_BY_CLAUSE_FOR_DELETION = " ORDER BY -CREATION_TIME DESC, EVENT_ID";

    public MySqlSqlArtifactEventAndFilterPairStorageStatements() {
        super(DataSourceMatchers.mysql());
    }

    @Override
    public String listAllFiltersAndMatchingEventsIds() {
        return "SELECT ARTIFACT_EVENT_ERROR_FILTER.ID, MATCHING_IDS.EVENT_ID, MATCHING_IDS.INTEGRATION_ID FROM "
                + "ARTIFACT_EVENT_ERROR_FILTER LEFT JOIN( SELECT ARTIFACT_EVENT_ERROR_FILTER.ID AS FILTER_ID, "
                + "ARTIFACT_EVENT.ID AS EVENT_ID, ARTIFACT_REFERENCE.INTEGRATION_ID AS INTEGRATION_ID, ARTIFACT_EVENT.SCHEDULE_TIME AS SCHEDULE_TIME, "
                + "ARTIFACT_EVENT.CREATION_TIME AS CREATION_TIME FROM ARTIFACT_EVENT_ERROR_FILTER LEFT JOIN ARTIFACT_EVENT ON "
                + "ARTIFACT_EVENT_ERROR_FILTER.FILTER_HASH = ARTIFACT_EVENT.FILTER_HASH "
                + "INNER JOIN ARTIFACT_REFERENCE ON ARTIFACT_EVENT_ERROR_FILTER.ARTIFACT_REFERENCE_ID = ARTIFACT_REFERENCE.ID "
                + "UNION SELECT ARTIFACT_EVENT_ERROR_FILTER.ID, ARTIFACT_EVENT.ID, ARTIFACT_REFERENCE.INTEGRATION_ID, "
                + "ARTIFACT_EVENT.SCHEDULE_TIME, ARTIFACT_EVENT.CREATION_TIME FROM ARTIFACT_EVENT_ERROR_FILTER RIGHT JOIN ARTIFACT_EVENT ON "
                + "ARTIFACT_EVENT_ERROR_FILTER.FILTER_HASH_ASSOC = ARTIFACT_EVENT.FILTER_HASH "
                + "INNER JOIN ARTIFACT_REFERENCE ON ARTIFACT_EVENT_ERROR_FILTER.ASSOC_ARTIFACT_REFERENCE_ID = ARTIFACT_REFERENCE.ID) MATCHING_IDS ON "
                + "ARTIFACT_EVENT_ERROR_FILTER.ID = MATCHING_IDS.FILTER_ID"
                + " ORDER BY -MATCHING_IDS.SCHEDULE_TIME DESC, MATCHING_IDS.CREATION_TIME, MATCHING_IDS.INTEGRATION_ID";

    }

    @Override
    public String listFiltersAndMatchingEventsIds(int offset, int pageSize,
            ArtifactEventErrorFilterStorageFilter filter, boolean forDeletion) {
        // Deletion paging needs a creation-time order, and normal listing a schedule-time order.
        String orderQuery = forDeletion ? ORDER_BY_CLAUSE_FOR_DELETION : ORDER_BY_CLAUSE;
        // The derived table EVENT_FILTER_PAIRS exposes unqualified columns, so the appended order
        // clause can name SCHEDULE_TIME or CREATION_TIME directly. UNION collapses a pair that
        // matches through both hashes into one row.
        String query = "SELECT FILTER_ID, EVENT_ID, INTEGRATION_ID FROM(SELECT ARTIFACT_EVENT_ERROR_FILTER.ID AS FILTER_ID, "
                + "ARTIFACT_EVENT.ID AS EVENT_ID, ARTIFACT_EVENT.SCHEDULE_TIME AS SCHEDULE_TIME, ARTIFACT_EVENT.CREATION_TIME AS CREATION_TIME, "
                + "ARTIFACT_EVENT.INTEGRATION_ID AS INTEGRATION_ID, "
                + "ARTIFACT_EVENT_ERROR_FILTER.SEARCH_TEXT AS SEARCH_TEXT FROM ARTIFACT_EVENT_ERROR_FILTER INNER JOIN ARTIFACT_EVENT ON "
                + "ARTIFACT_EVENT_ERROR_FILTER.FILTER_HASH = ARTIFACT_EVENT.FILTER_HASH "
                + "UNION SELECT ARTIFACT_EVENT_ERROR_FILTER.ID AS FILTER_ID, ARTIFACT_EVENT.ID AS EVENT_ID, "
                + "ARTIFACT_EVENT.SCHEDULE_TIME AS SCHEDULE_TIME, ARTIFACT_EVENT.CREATION_TIME AS CREATION_TIME, "
                + "ARTIFACT_EVENT.INTEGRATION_ID AS INTEGRATION_ID, "
                + "ARTIFACT_EVENT_ERROR_FILTER.SEARCH_TEXT AS SEARCH_TEXT FROM ARTIFACT_EVENT_ERROR_FILTER INNER JOIN ARTIFACT_EVENT ON "
                + "ARTIFACT_EVENT_ERROR_FILTER.FILTER_HASH_ASSOC = ARTIFACT_EVENT.FILTER_HASH) EVENT_FILTER_PAIRS"
                + filterWhereClause(filter) + orderQuery;

        // A new strategy is created per call, and the limit and offset are added after the ORDER
        // BY.
        return new LimitOffsetPaginationStrategy().paginatedQuery(query, offset,
                pageSize);
    }

}
