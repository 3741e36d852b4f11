/*
 * Declares that person searches in the Git connector may filter by the person's id, email and name
 * fields from GitPersonSchema.
 */
package com.selvovo.connector.git;

import com.google.common.collect.Sets;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.git.person.GitPersonSchema;

import java.util.Set;

public class GitConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {
	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		return Sets.<Field<?>> newHashSet(GitPersonSchema.ID, GitPersonSchema.EMAIL, GitPersonSchema.NAME);
	}
}
