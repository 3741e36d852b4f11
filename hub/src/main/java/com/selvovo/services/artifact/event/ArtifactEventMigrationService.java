package com.selvovo.services.artifact.event;

import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;

import java.util.Optional;

/**
 * A service to migrate {@link ArtifactEvent} objects to a more recent format.
 */
public interface ArtifactEventMigrationService {

	/**
	 * If the given entry requires migration, return an optional containing the migrated entry. Otherwise, return an
	 * empty {@link Optional} value.
	 */
	Optional<ArtifactEventStorageEntry> migrate(ArtifactEventStorageEntry entry);

	/**
	 * If the given event requires migration, return an optional containing the migrated event. Otherwise, return an
	 * empty {@link Optional} value.
	 */
	Optional<ArtifactEvent> migrate(ArtifactEvent event);
}
