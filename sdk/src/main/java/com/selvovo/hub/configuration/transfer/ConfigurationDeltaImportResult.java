package com.selvovo.hub.configuration.transfer;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The outcome of importing an uploaded configuration export: the import id under which the applied deltas are
 * recorded in the configuration history, and the upload entries that were applied or failed.
 */
public class ConfigurationDeltaImportResult {

	private final String importId;
	private final List<String> importedEntryIds;
	private final List<FailedEntry> failedEntries;

	public ConfigurationDeltaImportResult(String importId, List<String> importedEntryIds,
			List<FailedEntry> failedEntries) {
		// The import id is required. Both lists are copied, may be empty, and must not hold nulls.
		this.importId = Preconditions.checkNotNull(importId);
		this.importedEntryIds = ImmutableList.copyOf(importedEntryIds);
		this.failedEntries = ImmutableList.copyOf(failedEntries);
	}

	/**
	 * An upload entry that could not be applied, with the reason.
	 */
	public static class FailedEntry {
		/**
		 * An id of an entry within the upload, not of the configuration history.
		 */
		private final String entryId;
		private final String message;

		public FailedEntry(String entryId, String message) {
			this.entryId = Preconditions.checkNotNull(entryId);
			this.message = Preconditions.checkNotNull(message);
		}
	}
}
