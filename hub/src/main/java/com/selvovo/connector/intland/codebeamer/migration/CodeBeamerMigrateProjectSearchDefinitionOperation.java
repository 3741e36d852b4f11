/*
 * Migrates a legacy search definition in the same way as a schema scope: the project and tracker
 * values are rewritten through CodeBeamerProjectAndTypeValueMigrator, using the injected options
 * provider.
 */
package com.selvovo.connector.intland.codebeamer.migration;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

import javax.inject.Inject;

public class CodeBeamerMigrateProjectSearchDefinitionOperation extends MigrateEntityOperation<SearchDefinition> {

	/**
	 * Filled by injection and passed to the migrator on every call, so it must be set before
	 * migrate is used.
	 */
	@Inject
	private ArtifactOptionsProvider optionsProvider;

	@Override
	protected void migrate(SearchDefinition oldEntity, MutableEntity migratedEntity) {
		new CodeBeamerProjectAndTypeValueMigrator(oldEntity, migratedEntity, optionsProvider).migrate();
	}

}
