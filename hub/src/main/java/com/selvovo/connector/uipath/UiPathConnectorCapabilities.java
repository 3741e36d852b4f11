/*
 * Declares connector-wide capabilities: authentication and validation are reported as distinct
 * steps, and persons can be searched by ID, display name, username and email from
 * UiPathPersonSchema.
 */
package com.selvovo.connector.uipath;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.uipath.schema.UiPathPersonSchema;

import java.util.Set;

public class UiPathConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected boolean supportsDistinctAuthenticationAndValidation() {
		return true;
	}

	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		return ImmutableSet.of(UiPathPersonSchema.ID, UiPathPersonSchema.DISPLAY_NAME, UiPathPersonSchema.USERNAME,
				UiPathPersonSchema.EMAIL);
	}
}
