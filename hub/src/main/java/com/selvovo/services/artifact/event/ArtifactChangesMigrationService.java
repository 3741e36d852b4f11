package com.selvovo.services.artifact.event;

import com.selvovo.hub.artifactevent.ArtifactChange;

import java.util.List;
import java.util.Optional;

/**
 * A service to migrate {@link ArtifactChange} objects to a more recent format.
 */
public interface ArtifactChangesMigrationService {

	/**
	 * If the given changes require migration, return an optional containing the migrated changes. Otherwise, return an
	 * empty {@link Optional} value.
	 */
	Optional<List<ArtifactChange>> migrate(List<ArtifactChange> changes);
}
