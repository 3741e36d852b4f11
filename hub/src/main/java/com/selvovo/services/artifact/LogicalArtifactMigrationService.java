package com.selvovo.services.artifact;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.hub.artifactmodel.LogicalArtifact;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * Empty results mean no migration was required.
 */
public interface LogicalArtifactMigrationService {

	/**
	 * Migrates the logical artifact if required. The entity to migrate is specified by the entity supplier.
	 */
	Optional<LogicalArtifact> migrateLogicalArtifact(ArtifactRepositoryHandle artifactRepositoryHandle,
			Supplier<? extends Entity> entitySupplier, LogicalArtifact logicalArtifact);

	/**
	 * Migrates the logical artifact if required.
	 */
	Optional<LogicalArtifact> migrateLogicalArtifact(LogicalArtifact logicalArtifact);

}
