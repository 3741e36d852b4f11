package com.selvovo.services.artifact.event;

import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterStorageFilter;
import com.selvovo.hub.model.Page;

import java.util.List;

/**
 * Reads error filter entries together with matching stored events, and deletes them in bulk.
 */
public interface ArtifactEventAndFilterEntryPairStorageService {

	/**
	 * Pages according to the given filter, retrieves the events matching the filters, ensuring that every filter has at
	 * least one event.
	 * 
	 * @return a list of pairs, each containing one filter entry and an error with a matching filter, where the error is
	 *         non-empty iff its associated filter has at least one error. No error will be returned multiple times,
	 *         even if multiple errors match one filter. Only returns a "long tail" of filters with large numbers of
	 *         errors, by limiting the number of errors selected per filter.
	 */
	Page<ArtifactEventAndFilterEntryPair> list(int pageIndex, int pageSize, ArtifactEventErrorFilterStorageFilter filter);

	/**
	 * @return a page of {@link ArtifactEventAndFilterEntryPair}, including the first {@code pageSize} filters, where the
	 *         errors included are those that match at least one filter on the page (possibly but not necessarily on the
	 *         first filter only).
	 */
	Page<ArtifactEventAndFilterEntryPair> listForDeletion(int pageIndex, int pageSize,
			ArtifactEventErrorFilterStorageFilter filter);

	/**
	 * @return a list of all {@link ArtifactEventAndFilterEntryPair}, where the errors included are those that match at
	 *         least one filter (possibly but not necessarily on the same filter as the error!).
	 */
	List<ArtifactEventAndFilterEntryPair> listAll();

	/**
	 * Deletes all events represented by filter entries matching the given filter.
	 */
	void deleteAllFiltersWithMatchingEvents(ArtifactEventErrorFilterStorageFilter filter);

}
