/*
 * Builds one count query over ARTIFACT_EVENT that returns three numbers in a single row: the
 * matching events, those processed at least once and carrying an error, and those scheduled before
 * the one bound parameter. When events with filtered errors are excluded, the query joins the
 * error-filter table twice and keeps only events neither join matched. Subclasses can change the
 * base, the WHERE clause or the trailing hint.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import javax.inject.Inject;

public class DefaultSqlArtifactEventStorageStatisticsStatements extends DefaultSqlStatements implements
        SqlArtifactEventStorageStatisticsStatements {

    @Inject
    DefaultSqlArtifactEventStorageStatisticsStatements() {
    }

    public DefaultSqlArtifactEventStorageStatisticsStatements(DataSourceMatcher dataSourceMatcher) {
        super(dataSourceMatcher);
    }

    @Override
    public String count(boolean includeEventsWithFilteredErrors) {
        // The hint is appended after the WHERE clause, so a subclass suffix always ends the
        // statement.
        return countBase(includeEventsWithFilteredErrors) + countWhereClause(includeEventsWithFilteredErrors)
                + readUncommitted();
    }

    protected String readUncommitted() {
        // hook for subclasses that need a read-uncommitted hint
        return "";
    }

    protected String countBase(boolean includeEventsWithFilteredErrors) {
        // f1 matches the event's hash against a filter's main hash, and f2 against a filter's
        // associated hash. This covers a filter that refers to the event through either of its
        // references.
        String joinClause = includeEventsWithFilteredErrors ? "" : " LEFT JOIN "
                + "ARTIFACT_EVENT_ERROR_FILTER" + " f1" + " ON "
                + "ARTIFACT_EVENT" + ".FILTER_HASH = f1."
                + "FILTER_HASH" + " LEFT JOIN "
                + "ARTIFACT_EVENT_ERROR_FILTER" + " f2" + " ON "
                + "ARTIFACT_EVENT" + ".FILTER_HASH = f2."
                + "FILTER_HASH_ASSOC";
        // COUNT skips nulls, so each CASE counts only rows meeting its condition. SCHEDULE_TIME <
        // ? is the only placeholder in the whole statement.
        return "SELECT COUNT(" + "ARTIFACT_EVENT" + "." + "ID"
                + "), COUNT(CASE WHEN (PROCESSING_COUNT > 0 AND (SMALL_ERROR IS NOT NULL OR LARGE_ERROR IS NOT NULL))"
                + " THEN 1 ELSE NULL END), " + "COUNT(CASE WHEN SCHEDULE_TIME < ? THEN 1 ELSE NULL END) FROM "
                + "ARTIFACT_EVENT" + joinClause;
    }

    protected String countWhereClause(boolean includeEventsWithFilteredErrors) {
        // Drops OBSERVE events that have never been processed. An OBSERVE event with
        // PROCESSING_COUNT 0 is excluded, one with 2 is kept, and events of every other type are
        // kept regardless of the count.
        String baseClause = " (PROCESSING_COUNT > 0 OR EVENT_TYPE != '" + ArtifactEvent.Type.OBSERVE.name() + "')";
        // Both aliases being null means no filter matched the event through either hash.
        return includeEventsWithFilteredErrors ? " WHERE" + baseClause : " WHERE f1."
                + "ID" + " IS NULL AND f2."
                + "ID" + " IS NULL AND" + baseClause;
    }

}
