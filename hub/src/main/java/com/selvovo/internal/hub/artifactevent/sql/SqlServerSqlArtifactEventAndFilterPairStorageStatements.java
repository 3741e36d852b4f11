/*
 * Supplies SQL Server statements for pairs of error filters and artifact events, registered for
 * SQL Server through the matcher passed to super. Pairs come from a UNION of two joins: one
 * matches the filter's FILTER_HASH and the other its FILTER_HASH_ASSOC against the event's
 * FILTER_HASH. Paging is built from a template whose placeholders are replaced with the offset,
 * the end row, a filter clause and an ordering. The template numbers rows with ROW_NUMBER and
 * keeps one range of row numbers.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterStorageFilter;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class SqlServerSqlArtifactEventAndFilterPairStorageStatements extends
        DefaultSqlArtifactEventAndFilterPairStorageStatements {

    /**
     * Sorting the negated SCHEDULE_TIME descending gives ascending schedule order with null
     * schedules last; creation time and integration then break ties.
     */
    private static final String ORDER_BY_CLAUSE = " ORDER BY -SCHEDULE_TIME DESC, CREATION_TIME, INTEGRATION_ID";
    /**
     * The same negation idiom yields oldest creation first with nulls last, and EVENT_ID breaks
     * ties.
     */
    private static final String ORDER_BY_CLAUSE_FOR_DELETION = " ORDER BY -CREATION_TIME DESC, EVENT_ID";

    /**
     * Literal markers that listFiltersAndMatchingEventsIds swaps for values; they never reach the
     * database.
     */
    private static final String OFFSET_REPLACEMENT_SEQUENCE = "%offset%";
    private static final String OFFSET_PLUS_PAGE_SIZE_REPLACEMENT_SEQUENCE = "%offsetPlusPageSize%";
    private static final String WHERE_CLAUSE_PATTERN = "%whereClause%";
    private static final String ORDER_CLAUSE_PATTERN = "%orderClause%";
    /**
     * ORDER_CLAUSE_PATTERN appears twice: inside OVER() to number the rows and at the end to order
     * the page. The filter clause follows the EVENT_FILTER_PAIRS alias, so it acts on that derived
     * table's columns. UNION drops identical rows.
     */
    private static final String PAGED_SELECT_IDS =
            "SELECT FILTER_ID, EVENT_ID FROM ( SELECT ROW_NUMBER() OVER(" + ORDER_CLAUSE_PATTERN
                    + ") AS RowNum, * FROM("
                    + "SELECT ARTIFACT_EVENT_ERROR_FILTER.ID AS FILTER_ID, ARTIFACT_EVENT.ID AS EVENT_ID, "
                    + "ARTIFACT_EVENT.SCHEDULE_TIME AS SCHEDULE_TIME, ARTIFACT_EVENT.CREATION_TIME AS CREATION_TIME, "
                    + "ARTIFACT_EVENT.INTEGRATION_ID AS INTEGRATION_ID, ARTIFACT_EVENT_ERROR_FILTER.SEARCH_TEXT AS SEARCH_TEXT "
                    + "FROM ARTIFACT_EVENT_ERROR_FILTER INNER JOIN ARTIFACT_EVENT "
                    + "ON ARTIFACT_EVENT_ERROR_FILTER.FILTER_HASH = ARTIFACT_EVENT.FILTER_HASH "
                    + "UNION "
                    + "SELECT ARTIFACT_EVENT_ERROR_FILTER.ID AS FILTER_ID, ARTIFACT_EVENT.ID AS EVENT_ID, "
                    + "ARTIFACT_EVENT.SCHEDULE_TIME AS SCHEDULE_TIME, ARTIFACT_EVENT.CREATION_TIME AS CREATION_TIME, "
                    + "ARTIFACT_EVENT.INTEGRATION_ID AS INTEGRATION_ID, ARTIFACT_EVENT_ERROR_FILTER.SEARCH_TEXT AS SEARCH_TEXT "
                    + "FROM ARTIFACT_EVENT_ERROR_FILTER INNER JOIN ARTIFACT_EVENT "
                    + "ON ARTIFACT_EVENT_ERROR_FILTER.FILTER_HASH_ASSOC = ARTIFACT_EVENT.FILTER_HASH) EVENT_FILTER_PAIRS"
                    + WHERE_CLAUSE_PATTERN + ") AS RowConstrainedResult WHERE RowNum > "
                    + OFFSET_REPLACEMENT_SEQUENCE + " AND RowNum <= " + OFFSET_PLUS_PAGE_SIZE_REPLACEMENT_SEQUENCE
                    + ORDER_CLAUSE_PATTERN;

    public SqlServerSqlArtifactEventAndFilterPairStorageStatements() {
        super(DataSourceMatchers.sqlServer());
    }

    @Override
    public String listFiltersAndMatchingEventsIds(int offset, int pageSize,
            ArtifactEventErrorFilterStorageFilter filter, boolean forDeletion) {
        // For example, offset 20 and pageSize 10 give RowNum > 20 AND RowNum <= 30, which is rows
        // 21 to 30. "%offset%" cannot match inside "%offsetPlusPageSize%", so the replacement
        // order is harmless. replace substitutes both order placeholders.
        String queryWithOffsetAndPageSize =
                PAGED_SELECT_IDS
                        .replaceFirst(OFFSET_REPLACEMENT_SEQUENCE, Integer.toString(offset))
                        .replace(OFFSET_PLUS_PAGE_SIZE_REPLACEMENT_SEQUENCE, Integer.toString(offset + pageSize))
                        .replace(WHERE_CLAUSE_PATTERN, filterWhereClause(filter))
                        .replace(ORDER_CLAUSE_PATTERN, forDeletion ? ORDER_BY_CLAUSE_FOR_DELETION : ORDER_BY_CLAUSE);

        return queryWithOffsetAndPageSize;
    }

    @Override
    public String listAllFiltersAndMatchingEventsIds() {
        return "SELECT ARTIFACT_EVENT_ERROR_FILTER.ID, MATCHING_IDS.EVENT_ID, MATCHING_IDS.INTEGRATION_ID " +
                "FROM ARTIFACT_EVENT_ERROR_FILTER " +
                "LEFT JOIN( " +
                "SELECT ARTIFACT_EVENT_ERROR_FILTER.ID AS FILTER_ID, ARTIFACT_EVENT.ID AS EVENT_ID, ARTIFACT_REFERENCE.INTEGRATION_ID AS INTEGRATION_ID, "
                +
                "ARTIFACT_EVENT.SCHEDULE_TIME AS SCHEDULE_TIME, ARTIFACT_EVENT.CREATION_TIME AS CREATION_TIME " +
                "FROM ARTIFACT_EVENT_ERROR_FILTER LEFT JOIN ARTIFACT_EVENT " +
                "ON ARTIFACT_EVENT_ERROR_FILTER.FILTER_HASH = ARTIFACT_EVENT.FILTER_HASH " +
                "INNER JOIN ARTIFACT_REFERENCE ON ARTIFACT_EVENT_ERROR_FILTER.ARTIFACT_REFERENCE_ID = ARTIFACT_REFERENCE.ID "
                + "UNION " +
                "SELECT ARTIFACT_EVENT_ERROR_FILTER.ID, ARTIFACT_EVENT.ID, ARTIFACT_REFERENCE.INTEGRATION_ID, ARTIFACT_EVENT.SCHEDULE_TIME, ARTIFACT_EVENT.CREATION_TIME "
                +
                "FROM ARTIFACT_EVENT_ERROR_FILTER RIGHT JOIN ARTIFACT_EVENT " +
                "ON ARTIFACT_EVENT_ERROR_FILTER.FILTER_HASH_ASSOC = ARTIFACT_EVENT.FILTER_HASH " +
                "INNER JOIN ARTIFACT_REFERENCE ON ARTIFACT_EVENT_ERROR_FILTER.ASSOC_ARTIFACT_REFERENCE_ID = ARTIFACT_REFERENCE.ID) MATCHING_IDS "
                +
                "ON ARTIFACT_EVENT_ERROR_FILTER.ID = MATCHING_IDS.FILTER_ID "
                + "ORDER BY -SCHEDULE_TIME DESC, CREATION_TIME, INTEGRATION_ID";
    }
}
