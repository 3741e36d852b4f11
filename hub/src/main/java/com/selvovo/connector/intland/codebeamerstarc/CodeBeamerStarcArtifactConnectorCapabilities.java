/*
 * Declares, with fixed answers, which person fields this connector accepts as search criteria,
 * email, id, username and display name, and that authentication and validation are supported as
 * distinct steps.
 */
package com.selvovo.connector.intland.codebeamerstarc;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerPersonSchema;

import java.util.Set;

public class CodeBeamerStarcArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {
	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		return ImmutableSet.<Field<?>> of(CodeBeamerPersonSchema.EMAIL, CodeBeamerPersonSchema.ID,
				CodeBeamerPersonSchema.USERNAME, CodeBeamerPersonSchema.DISPLAY_NAME);
	}

	@Override
	protected boolean supportsDistinctAuthenticationAndValidation() {
		return true;
	}
}
