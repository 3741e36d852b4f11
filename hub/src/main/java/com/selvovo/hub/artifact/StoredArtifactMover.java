/*
 * Moves a stored artifact into another repository. The given migration service rewrites the
 * wrapped artifact for the target repository. The handle is then migrated separately through
 * EntityMigrationService, falling back to the migrated artifact's own handle. The result is a new
 * StoredArtifact from the factory.
 */
package com.selvovo.hub.artifact;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.hub.migration.EntityMigrationService;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class StoredArtifactMover {

	private final StoredArtifactFactory storedArtifactFactory;
	private final EntityMigrationService entityMigrationService;


	@Inject
	StoredArtifactMover(
			StoredArtifactFactory storedArtifactFactory,
			EntityMigrationService entityMigrationService
	) {
		this.storedArtifactFactory = storedArtifactFactory;
		this.entityMigrationService = entityMigrationService;
	}

	/**
	 * The input's stored handle is not carried over; the new handle is derived from the migrated
	 * artifact only.
	 */
	public StoredArtifact moveStoredArtifactToRepository(
			StoredArtifact storedArtifact,
			MigrationService migrationService,
			ArtifactRepositoryHandle targetRepositoryHandle
	) {
		Artifact migratedArtifact = migrationService.migrateToRepository(storedArtifact.getWrappedArtifact(), targetRepositoryHandle);
		return storedArtifactFactory.create(migratedArtifact, migrateHandle(migratedArtifact));
	}

	/**
	 * If EntityMigrationService yields no handle, the migrated artifact's toHandle() is used
	 * instead.
	 */
	private ArtifactHandle migrateHandle(Artifact artifact) {
		Optional<ArtifactHandle> migratedHandle = entityMigrationService.migrateArtifactHandle(artifact.toHandle());
		return migratedHandle.orElse(artifact.toHandle());
	}
}
