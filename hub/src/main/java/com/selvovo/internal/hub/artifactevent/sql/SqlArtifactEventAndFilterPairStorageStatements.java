package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterStorageFilter;
import com.selvovo.hub.sql.statement.SqlStatements;

import java.util.List;

/**
 * Statements interface for {@link SqlArtifactEventAndFilterEntryPairStorageService}
 * 
 */
public interface SqlArtifactEventAndFilterPairStorageStatements extends SqlStatements {

	/**
	 * Returns a paginated query that selects the filter id, event id and integration id of each pair of an
	 * ArtifactEventErrorFilterEntry and an ArtifactEvent it matches.
	 * Ordered by schedule_time, creation_time and integration_id if !forDeletion and by creation_time and event_id if
	 * forDeletion.
	 * 
	 * If the filter has fields present, include those conditions in the query.
	 */
	public String listFiltersAndMatchingEventsIds(int offset, int pageSize, ArtifactEventErrorFilterStorageFilter filter, boolean forDeletion);

	/**
	 * Returns a query that selects the id of every ArtifactEventErrorFilterEntry together with the id of a matching
	 * ArtifactEvent, if any.
	 */
	public String listAllFiltersAndMatchingEventsIds();

	/**
	 * Returns a query that counts the pairs of an ArtifactEventErrorFilterEntry and an ArtifactEvent it matches.
	 * 
	 * If the filter has fields present, include those conditions in the query.
	 */
	String count(ArtifactEventErrorFilterStorageFilter filter);

	/**
	 * Return a query that deletes all rows in the {@code ARTIFACT_EVENT_ERROR_FILTER} table with an ID in {@code ids}.
	 */
	String deleteFilters(List<String> ids);
}
