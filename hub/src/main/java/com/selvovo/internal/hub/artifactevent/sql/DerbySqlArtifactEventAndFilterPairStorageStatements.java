/*
 * Adds Derby-specific SQL for listing every artifact event error filter together with the events
 * it matches. The derived table LEFT_JOIN_CLAUSE_DERBY is built once and reused by
 * SELECT_ALL_FILTER_IDS_WITHOUT_WHERE_DERBY. listAllFiltersAndMatchingEventsIds then adds only the
 * ORDER BY.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class DerbySqlArtifactEventAndFilterPairStorageStatements
	extends DefaultSqlArtifactEventAndFilterPairStorageStatements {

    /**
     * The union collects (filter, event) pairs from two matches. The first branch matches on the
     * filter's FILTER_HASH with a LEFT JOIN, so a filter that matches no event still yields a row
     * with a null event and takes its integration from ARTIFACT_REFERENCE. The second branch
     * matches FILTER_HASH_ASSOC with inner joins only and takes the integration from the event.
     * UNION drops duplicate pairs, and the outer LEFT JOIN keeps every filter row.
     */
    protected static final String LEFT_JOIN_CLAUSE_DERBY = " LEFT JOIN( " 
            + "SELECT "
		    + "ARTIFACT_EVENT_ERROR_FILTER.ID AS FILTER_ID, " 
            + "ARTIFACT_EVENT.ID AS EVENT_ID, " 
		    + "ARTIFACT_REFERENCE.INTEGRATION_ID AS INTEGRATION_ID, " 
            + "ARTIFACT_EVENT.SCHEDULE_TIME AS SCHEDULE_TIME, "
            + "ARTIFACT_EVENT.CREATION_TIME AS CREATION_TIME "
            + "FROM ARTIFACT_EVENT_ERROR_FILTER "
            + "LEFT JOIN ARTIFACT_EVENT ON ARTIFACT_EVENT_ERROR_FILTER.FILTER_HASH = ARTIFACT_EVENT.FILTER_HASH "
            + "INNER JOIN ARTIFACT_REFERENCE ON ARTIFACT_EVENT_ERROR_FILTER.ARTIFACT_REFERENCE_ID = ARTIFACT_REFERENCE.ID" 

		    + " UNION "

		    + "SELECT " 
            + "ARTIFACT_EVENT_ERROR_FILTER.ID, " 
		    + "ARTIFACT_EVENT.ID, " 
            + "ARTIFACT_EVENT.INTEGRATION_ID, "
            + "ARTIFACT_EVENT.SCHEDULE_TIME, "
            + "ARTIFACT_EVENT.CREATION_TIME "
            + "FROM ARTIFACT_EVENT_ERROR_FILTER "
            + "INNER JOIN ARTIFACT_EVENT ON ARTIFACT_EVENT_ERROR_FILTER.FILTER_HASH_ASSOC = ARTIFACT_EVENT.FILTER_HASH "
            + "INNER JOIN ARTIFACT_REFERENCE ON ARTIFACT_EVENT_ERROR_FILTER.ASSOC_ARTIFACT_REFERENCE_ID = ARTIFACT_REFERENCE.ID" 
		    + ") MATCHING_IDS (FILTER_ID, EVENT_ID, INTEGRATION_ID, SCHEDULE_TIME, CREATION_TIME) " 
		    + "ON ARTIFACT_EVENT_ERROR_FILTER.ID = MATCHING_IDS.FILTER_ID";

    /**
     * Returns the filter id, event id and integration id per pair; it has no WHERE, so a condition
     * can be appended before ordering.
     */
    protected static final String SELECT_ALL_FILTER_IDS_WITHOUT_WHERE_DERBY = "SELECT " 
           + "ARTIFACT_EVENT_ERROR_FILTER.ID, MATCHING_IDS.EVENT_ID, MATCHING_IDS.INTEGRATION_ID "
           + "FROM ARTIFACT_EVENT_ERROR_FILTER" + LEFT_JOIN_CLAUSE_DERBY;

	public DerbySqlArtifactEventAndFilterPairStorageStatements() {
		super(DataSourceMatchers.derby());
    }

    @Override
    public String listAllFiltersAndMatchingEventsIds() {
        // Orders by the event's schedule time, then creation time, then integration id, so rows
        // for the same timing stay grouped by integration.
        return SELECT_ALL_FILTER_IDS_WITHOUT_WHERE_DERBY
                + " ORDER BY MATCHING_IDS.SCHEDULE_TIME, MATCHING_IDS.CREATION_TIME, MATCHING_IDS.INTEGRATION_ID";
    }
}
