package com.selvovo.hub.configuration.spi;

import com.selvovo.hub.auth.UserContext;
import com.selvovo.hub.configuration.ConfigurationDeltaEntry;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.model.Page;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * A service that stores {@link ConfigurationDelta ConfigurationDeltas},
 * along with additional information required to display the deltas in a
 * human-readable format.
 */
public interface ConfigurationDeltaStorageService {

	/**
	 * Store the given delta along with any information required to properly
	 * display the delta.
	 * @param delta
	 * @param userContext
	 * @param labelMap
	 * @param importId
	 */
	void store(ConfigurationDelta delta, Optional<UserContext> userContext, Map<ElementHandle, String> labelMap, Optional<String> importId);

	/**
	 * Lists the stored {@link ConfigurationDeltaEntry configuration delta entries} matching the given filter.
	 * 
	 * @param fromRow
	 * @param rows
	 * @param filter 
	 * @return a page of matching entries
	 */
	Page<ConfigurationDeltaEntry> list(int fromRow, int rows, ConfigurationDeltaStorageFilter filter);

	/**
	 * Visits the {@link ConfigurationDeltaEntry configuration delta entries} represented
	 * by the given ids, ignoring any non-existent entries
	 * 
	 * @param ids the ids of the entries to visit
	 * @param visitor the visitor to use
	 */
	void visit(List<String> ids, ConfigurationDeltaEntryVisitor visitor);

	/**
	 * Gets all the usernames available from hub configuration delta entries.
	 * @param optionalSearchTerm optional parameter for filtering results
	 * @return a set of usernames
	 */
	Set<String> getUsernames(Optional<String> optionalSearchTerm);

	/**
	 * @return whether {@link ConfigurationDeltaEntry} records exist with unknown user details
	 */
	boolean hasRecordsWithUnknownUser();

	/**
	 * @return the unique exemplar with an import ID for each import Id grouping of {@link ConfigurationDeltaEntry}
	 */
	List<ConfigurationDeltaEntry> retrieveExemplarEntriesWithImportId();

	/**
	 * Represents a visitor over {@link ConfigurationDeltaEntry configuration delta entries}
	 *
	 */
	public interface ConfigurationDeltaEntryVisitor {

		/**
		 * 
		 * @param deltaEntry
		 * @return {@code true} if the visit should continue, {@code false} if it should stop
		 */
		boolean accept(ConfigurationDeltaEntry deltaEntry);
	}
}
