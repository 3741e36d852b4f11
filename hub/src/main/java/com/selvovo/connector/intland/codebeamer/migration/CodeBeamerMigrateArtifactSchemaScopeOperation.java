/*
 * Migrates a legacy schema scope by handing the old and new entities to
 * CodeBeamerProjectAndTypeValueMigrator. The injected options provider supplies the option lists
 * in which the rewritten project and tracker values are found or created.
 */
package com.selvovo.connector.intland.codebeamer.migration;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

import javax.inject.Inject;

public class CodeBeamerMigrateArtifactSchemaScopeOperation extends MigrateEntityOperation<ArtifactSchemaScope> {

	/**
	 * Filled by injection; it must be set before migrate runs, because it is passed straight to
	 * the value migrator.
	 */
	@Inject
	private ArtifactOptionsProvider optionsProvider;

	@Override
	protected void migrate(ArtifactSchemaScope oldEntity, MutableEntity migratedEntity) {
		// A fresh migrator is built for each call, so no entity state carries over between
		// migrations.
		new CodeBeamerProjectAndTypeValueMigrator(oldEntity, migratedEntity, optionsProvider).migrate();
	}

}
