/*
 * Upgrades a stored repository by running two independent steps, each guarded by a check on the
 * old entity's schema: a conversion of the timezone, and a default for NTLM authentication. Both
 * steps write into the migrated entity, not the old one.
 */
package com.selvovo.connector.microsoft.projectserver.migration;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

import javax.inject.Inject;

public class ProjectServerMigrateArtifactRepositoryOperation extends MigrateEntityOperation<ArtifactRepository> {

	/**
	 * Passed to the timezone step, which needs it to list the timezone options the connector now
	 * offers.
	 */
	@Inject
	private ArtifactConnector artifactConnector;

	@Override
	protected void migrate(ArtifactRepository oldEntity, MutableEntity migratedEntity) {
		// Only entities whose schema still has the legacy string timezone field are converted;
		// others keep whatever the migrated entity already holds.
		if (ProjectServerMigrateLegacyTimezone.hasLegacyTimezoneStringField(oldEntity)) {
			new ProjectServerMigrateLegacyTimezone(artifactConnector).migrateLegacyTimzone(oldEntity, migratedEntity);
		}
		if (ProjectServerMigrateEnableNtlmAuthentication.shouldMigrateEnableNtlmAuthenticationOption(oldEntity)) {
			new ProjectServerMigrateEnableNtlmAuthentication().migrateEnableNtlmAuthenticationOption(migratedEntity);
		}

	}

}
