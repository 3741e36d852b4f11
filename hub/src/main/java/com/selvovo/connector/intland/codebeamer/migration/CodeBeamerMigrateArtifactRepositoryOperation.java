/*
 * Migration step for artifact repositories that changes nothing, because legacy repositories need
 * no attribute rewritten.
 */
package com.selvovo.connector.intland.codebeamer.migration;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

public class CodeBeamerMigrateArtifactRepositoryOperation extends MigrateEntityOperation<ArtifactRepository> {

	/**
	 * The method is left empty on purpose, so the migrated entity keeps whatever the caller
	 * already put in it.
	 */
	@Override
	protected void migrate(ArtifactRepository oldEntity, MutableEntity migratedEntity) {
		// nothing needed

	}

}
