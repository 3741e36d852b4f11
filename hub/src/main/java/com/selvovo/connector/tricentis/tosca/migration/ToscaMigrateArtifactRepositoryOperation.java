/*
 * Migration step for artifact repositories whose migrate override is empty, so it sets no
 * attribute on the migrated entity.
 */
package com.selvovo.connector.tricentis.tosca.migration;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

public class ToscaMigrateArtifactRepositoryOperation extends MigrateEntityOperation<ArtifactRepository> {

	@Override
	protected void migrate(ArtifactRepository oldEntity, MutableEntity migratedEntity) {
	}

}
