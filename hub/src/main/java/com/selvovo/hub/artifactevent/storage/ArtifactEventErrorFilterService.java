package com.selvovo.hub.artifactevent.storage;

/**
 * Builds filters from failed events and tests later errors against them.
 */
public interface ArtifactEventErrorFilterService {

	/**
	 * Returns a filter entry for the error on the specified event.
	 */
	ArtifactEventErrorFilterEntry createFilterForErrorOnEvent(ArtifactEventStorageEntry artifactEventExecutionErrorEntry);

	/**
	 * If the specified event error from the specified entry matches the specified filter.
	 */
	boolean eventErrorMatchesFilter(ArtifactEventStorageEntry artifactEventExecutionErrorEntry,
			ArtifactEventErrorFilterEntry filterEntry);

	/**
	 * If the specified event error from the specified entry matches any persistently stored
	 * {@link ArtifactEventErrorFilterEntry} objects.
	 */
	boolean eventErrorMatchesAnyPersistedFilter(ArtifactEventStorageEntry artifactEventExecutionErrorEntry);

}
