/*
 * Declares connector-level capabilities. Persons can be searched by GUID, display name, email or
 * external ID, and authentication and validation are reported to the framework as separate steps.
 */
package com.selvovo.connector.microsoft.projectserver;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerPersonSchema;

import java.util.Set;

public class ProjectServerArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		return ImmutableSet.of(ProjectServerPersonSchema.GUID, ProjectServerPersonSchema.DISPLAY_NAME,
				ProjectServerPersonSchema.EMAIL, ProjectServerPersonSchema.EXTERNAL_ID);
	}

	@Override
	protected boolean supportsDistinctAuthenticationAndValidation() {
		// True lets the framework run authentication and repository validation as distinct steps.
		return true;
	}

}
