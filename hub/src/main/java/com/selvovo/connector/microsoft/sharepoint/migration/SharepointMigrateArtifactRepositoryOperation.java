/*
 * Migrates a stored artifact repository by turning NTLM authentication on when the old schema has
 * no such field.
 */
package com.selvovo.connector.microsoft.sharepoint.migration;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.connector.microsoft.sharepoint.SharePointRepositorySchema;

public class SharepointMigrateArtifactRepositoryOperation extends MigrateEntityOperation<ArtifactRepository> {

	@Override
	protected void migrate(ArtifactRepository oldEntity, MutableEntity migratedEntity) {
		// When the old schema already has the field, nothing is written here.
		if (shouldEnableNtlmAuthenticationOption(oldEntity)) {
			migratedEntity.setAttribute(SharePointRepositorySchema.ENABLE_NTLM_AUTHENTICATION, true);
		}
	}

	private boolean shouldEnableNtlmAuthenticationOption(ArtifactRepository oldRepository) {
		// The check looks only at whether the field exists, not at its value.
		return !oldRepository.getSchema().hasField(SharePointRepositorySchema.ENABLE_NTLM_AUTHENTICATION);
	}

}
