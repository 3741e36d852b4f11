/*
 * Turns NTLM authentication on for repositories saved before ENABLE_NTLM_AUTHENTICATION existed,
 * so upgraded repositories get true instead of no value.
 */
package com.selvovo.connector.microsoft.projectserver.migration;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.connector.microsoft.projectserver.ProjectServerRepositorySchema;

public class ProjectServerMigrateEnableNtlmAuthentication {

	/**
	 * True when the old schema lacks the field, meaning the option was never stored for this
	 * repository.
	 */
	public static boolean shouldMigrateEnableNtlmAuthenticationOption(ArtifactRepository oldRepository) {
		return !oldRepository.getSchema().hasField(ProjectServerRepositorySchema.ENABLE_NTLM_AUTHENTICATION);
	}

	public void migrateEnableNtlmAuthenticationOption(MutableEntity migratedRepository) {
		migratedRepository.setAttribute(ProjectServerRepositorySchema.ENABLE_NTLM_AUTHENTICATION, true);
	}

}
