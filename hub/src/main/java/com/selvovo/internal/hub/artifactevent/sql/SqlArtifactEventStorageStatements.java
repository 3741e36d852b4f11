/*
 * Contract for the SQL text used against the ARTIFACT_EVENT table. Each method returns a statement
 * string for selecting, inserting, updating, rescheduling, deleting or counting events. Some
 * statements are built from a filter, offset and limit, and
 * SqlArtifactEventStorageStatementsConfiguration picks a database-specific implementation.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.sql.statement.SqlStatements;

public interface SqlArtifactEventStorageStatements extends SqlStatements {

	String TABLE_NAME = "ARTIFACT_EVENT";

	String selectById();

	String selectByArtifactHandle();

	String selectIds(final ArtifactEventStorageFilter filter, final int offset, final int limit,
			final boolean forDetection);

	String selectScheduledPendingNonObserveEventsWithLimit(final int limit);

	String selectScheduledPendingNonObserveEventsWithOffset(final int offset);

	String selectRemainingEventsWithLimit(final int limit);

	String selectRemainingEventsWithOffset(final int offset);

	String insert();

	String update();

	String updateScheduleTime(final ArtifactEventStorageFilter filter, final int offset, final int limit);

	String deleteById();

	String delete();

	String deleteByIntegrationId();

	String count(final ArtifactEventStorageFilter filter);

	String selectIntegrationIds();

	String selectEarliestScheduleTime();
}
