/*
 * Plugs into the shared entity migration base class for artifact repositories; its migrate hook
 * makes no changes to the migrated entity.
 */
package com.selvovo.connector.clarizen.migration;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

public class ClarizenMigrateRepositoryOperation extends MigrateEntityOperation<ArtifactRepository> {

	public ClarizenMigrateRepositoryOperation() {
	}

	@Override
	protected void migrate(ArtifactRepository oldEntity, MutableEntity migratedEntity) {
	}

}
