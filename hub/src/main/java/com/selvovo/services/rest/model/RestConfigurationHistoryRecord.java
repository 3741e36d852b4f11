package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.List;

import lombok.NonNull;

/**
 *  Represents a collection of changes that occurred for a configuration operation
 */
public class RestConfigurationHistoryRecord {


	/**
	 * The original id of the record. Doesn't change as records are undone/redone.
	 */
	private final String id;

	/**
	 * Represents the set of configuration element records that occurred in the history transaction
	 */
	private final List<RestConfigurationElementHistoryRecord> elementHistoryRecords;

	/**
	 *  The last updated instant of the record (undo and redo operations will be reflected in this date)
	 */
	private final Instant updated;

	/**
	 * The user that last updated occurred with
	 */
	private final String user;

	/**
	 * Identifies if this record was created from an import process
	 */
	private final String importId;

	/**
	 * Constructor
	 *
	 * @param id
	 *            original id for the record, doesn't change as a record is undone/redone
	 * @param elementHistoryRecords
	 *            the set of configuration element history records that occurred in the transaction
	 * @param updated
	 *            last modified date of the record. Undo and redo operations will be reflected in this date
	 * @param user
	 *            the user doing the last operation on the record,
	 * @param importId
	 *            identifier for any import of the operation
	 */
	public RestConfigurationHistoryRecord(@NonNull String id,
			@NonNull List<RestConfigurationElementHistoryRecord> elementHistoryRecords, @NonNull Instant updated,
			String user, String importId) {
		// Lombok rejects a null id, record list or updated instant. user and importId may be null.
		// The record list is copied immutably.
		super();
		this.id = id;
		this.elementHistoryRecords = ImmutableList.copyOf(elementHistoryRecords);
		this.updated = updated;
		this.user = user;
		this.importId = importId;
	}

	/**
	 * Retrieves the original id for the record, doesn't change as a record is undone/redone
	 *
	 * @return
	 */
	public String getId() {
		return id;
	}

	/**
	 * Retrieves the set of configuration element history records that occurred in the transaction
	 *
	 * @return
	 */
	public List<RestConfigurationElementHistoryRecord> getElementHistoryRecords() {
		return elementHistoryRecords;
	}

	/**
	 * Retrieves the last modified date of the record. Undo and redo operations will be reflected in this date
	 * @return
	 */
	public Instant getUpdated() {
		return updated;
	}

	/**
	 * Retrieves the user doing the last operation on the record,
	 *
	 * @return
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Retrieves the identifier for any import of the operation
	 *
	 * @return
	 */
	public String getImportId() {
		return importId;
	}

}
