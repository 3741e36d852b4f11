/*
 * Declares connector-level capabilities of the GitLab Issues connector by overriding two framework
 * hooks with fixed answers.
 */
package com.selvovo.connector.gitlab.issues;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.gitlab.issues.schema.GitLabUserSchema;

import java.util.Set;

public class GitLabArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected boolean supportsDistinctAuthenticationAndValidation() {
		return true;
	}

	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		// Five user schema fields are accepted as person search criteria, returned as an immutable
		// set.
		return ImmutableSet.of(GitLabUserSchema.EMAIL, GitLabUserSchema.ID, GitLabUserSchema.NAME,
				GitLabUserSchema.PERSON_STATE, GitLabUserSchema.USERNAME);
	}
}
