/*
 * Migration step for formatted-ID search definitions that makes no changes.
 */
package com.selvovo.connector.gitlab.issues.migration;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

public class GitLabMigrateFormattedIdSearchDefinitionOperation extends MigrateEntityOperation<SearchDefinition> {

	/**
	 * Sets nothing, so the migrated entity stays as it was passed in.
	 */
	@Override
	protected void migrate(SearchDefinition oldEntity, MutableEntity migratedEntity) {
		// nothing
	}
}
