/*
 * A schema-scope migration step whose migrate override makes no attribute changes of its own to
 * the migrated entity.
 */
package com.selvovo.connector.hp.nga.migration;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

public class HpNgaMigrateArtifactSchemaScopeOperation extends MigrateEntityOperation<ArtifactSchemaScope> {

	@Override
	protected void migrate(ArtifactSchemaScope oldEntity, MutableEntity migratedEntity) {
		// Nothing for now.
	}

}
