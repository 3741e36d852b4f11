/*
 * Declares the connector-level features QAComplete offers: which person fields a search may filter
 * on, and that authentication and validation are handled as separate steps.
 */
package com.selvovo.connector.smartbear.qacomplete;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompletePersonSchema;

import java.util.Set;

public class QaCompleteArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {
	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		// Only these six person schema fields are advertised as search criteria; any other person
		// field is left out of what the connector declares searchable.
		return ImmutableSet.<Field<?>> of(QaCompletePersonSchema.ID, QaCompletePersonSchema.FULL_NAME,
				QaCompletePersonSchema.EMAIL, QaCompletePersonSchema.LAST_NAME, QaCompletePersonSchema.FIRST_NAME,
				QaCompletePersonSchema.USERNAME);
	}

	@Override
	protected boolean supportsDistinctAuthenticationAndValidation() {
		return true;
	}

}
