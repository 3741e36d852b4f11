/*
 * Base type for migrated rows; its flag sends an entry to the delete pass instead of the update
 * batch.
 */
package com.selvovo.hub.sql.migration;

public abstract class SqlStorageServiceMigratorEntry {
	
	protected final boolean markedForDeletion;
	
	protected SqlStorageServiceMigratorEntry(final boolean markedForDeletion) {
		super();
		
		this.markedForDeletion = markedForDeletion;
	}
	
}
