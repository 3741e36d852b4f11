/*
 * Hooks a migration step for ArtifactRepository entities into the MigrateEntityOperation
 * framework; its migrate override makes no changes to migratedEntity.
 */
package com.selvovo.connector.bmc.remedy.migration;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

public class RemedyMigrateRepositoryOperation extends MigrateEntityOperation<ArtifactRepository> {

	@Override
	protected void migrate(ArtifactRepository oldEntity, MutableEntity migratedEntity) {
	}

}
