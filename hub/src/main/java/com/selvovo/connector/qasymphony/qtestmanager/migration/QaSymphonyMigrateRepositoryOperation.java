/*
 * Repository migration for this connector makes no change: migrate leaves the migrated entity
 * exactly as it receives it.
 */
package com.selvovo.connector.qasymphony.qtestmanager.migration;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

public class QaSymphonyMigrateRepositoryOperation extends MigrateEntityOperation<ArtifactRepository> {

	@Override
	protected void migrate(ArtifactRepository oldEntity, MutableEntity migratedEntity) {
	}

}
