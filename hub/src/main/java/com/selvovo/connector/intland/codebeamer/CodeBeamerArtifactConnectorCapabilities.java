/*
 * Declares connector-wide capabilities: which person fields can be used in a person search, and
 * that authentication and validation are reported as separate steps.
 */
package com.selvovo.connector.intland.codebeamer;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerPersonSchema;

import java.util.Set;

public class CodeBeamerArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {
	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		// Six CodeBeamerPersonSchema fields are accepted as person search criteria; a field
		// missing from this set is not offered for person search.
		return ImmutableSet.<Field<?>> of(CodeBeamerPersonSchema.EMAIL, CodeBeamerPersonSchema.FIRST_NAME,
				CodeBeamerPersonSchema.ID, CodeBeamerPersonSchema.LAST_NAME, CodeBeamerPersonSchema.DISPLAY_NAME,
				CodeBeamerPersonSchema.USERNAME);
	}

	@Override
	protected boolean supportsDistinctAuthenticationAndValidation() {
		return true;
	}

}
