/*
 * Builds the SQL Server counting statement for artifact event statistics. It adds NOLOCK to the
 * event table and, when events with filtered errors are excluded, the two error-filter joins ahead
 * of the where clause.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class SqlServerSqlArtifactEventStorageStatisticsStatements
        extends DefaultSqlArtifactEventStorageStatisticsStatements {

    private static final String WITH_NOLOCK = " WITH (NOLOCK)";

    protected static final String LEFT_JOIN_FOR_COUNT = " LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f1" + WITH_NOLOCK
            + " ON ARTIFACT_EVENT.FILTER_HASH = f1.FILTER_HASH LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f2" + WITH_NOLOCK
            + " ON ARTIFACT_EVENT.FILTER_HASH = f2.FILTER_HASH_ASSOC";

    public SqlServerSqlArtifactEventStorageStatisticsStatements() {
        super(DataSourceMatchers.sqlServer());
    }

    @Override
    public String count(boolean includeEventsWithFilteredErrors) {
        return countBase(includeEventsWithFilteredErrors) +
                countWhereClause(includeEventsWithFilteredErrors);
    }

    @Override
    protected String countBase(boolean includeEventsWithFilteredErrors) {
        String filterInnerJoins = "";
        if (!includeEventsWithFilteredErrors) {
            // address the case where we want to exclude events with certain errors
            filterInnerJoins = LEFT_JOIN_FOR_COUNT;
        }
        // Returns three counts in one pass: all events, events processed at least once that stored
        // an error in either column, and events scheduled before the bound time; that ? in the
        // select list is bound first, ahead of any where-clause parameters.
        return "SELECT COUNT(ARTIFACT_EVENT.ID), COUNT(CASE WHEN (PROCESSING_COUNT > 0 AND (SMALL_ERROR IS NOT NULL OR LARGE_ERROR IS NOT NULL)) THEN 1 ELSE NULL END), COUNT(CASE WHEN SCHEDULE_TIME < ? THEN 1 ELSE NULL END) FROM ARTIFACT_EVENT" +
                readUncommitted() +
                filterInnerJoins;
    }

    @Override
    protected String readUncommitted() {
        return WITH_NOLOCK;
    }
}
