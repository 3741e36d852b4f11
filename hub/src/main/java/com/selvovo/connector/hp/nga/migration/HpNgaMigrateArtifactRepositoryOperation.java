/*
 * A repository migration step whose migrate override makes no attribute changes of its own to the
 * migrated entity.
 */
package com.selvovo.connector.hp.nga.migration;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

public class HpNgaMigrateArtifactRepositoryOperation extends MigrateEntityOperation<ArtifactRepository> {

	@Override
	protected void migrate(ArtifactRepository oldEntity, MutableEntity migratedEntity) {
		// Nothing for now.
	}

}
