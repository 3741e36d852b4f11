/*
 * Defines the repository migration step for the Jira Align connector, which leaves the migrated
 * entity unchanged.
 */
package com.selvovo.connector.atlassian.jiraalign.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

public class JiraAlignMigrateRepositoryOperation extends MigrateEntityOperation<ArtifactRepository> {

	@Override
	protected void migrate(ArtifactRepository oldRepository, MutableEntity migratedEntity) {

	}

}
