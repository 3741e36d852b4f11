/*
 * Migration step for schema scope entities whose migrate hook sets no attribute on the migrated
 * entity.
 */
package com.selvovo.connector.gitlab.issues.migration;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

public class GitLabMigrateArtifactSchemaScopeOperation extends MigrateEntityOperation<ArtifactSchemaScope> {

	/**
	 * Does nothing, so the migrated entity stays as it was passed in.
	 */
	@Override
	protected void migrate(ArtifactSchemaScope oldEntity, MutableEntity migratedEntity) {
		// nothing
	}

}
