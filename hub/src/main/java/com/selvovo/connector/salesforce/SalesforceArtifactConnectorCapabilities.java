/*
 * Tells the framework two things about the Salesforce connector. Authentication and validation are
 * reported as separate steps. Person searches may filter on six fields of SalesforcePersonSchema.
 */
package com.selvovo.connector.salesforce;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.salesforce.schema.SalesforcePersonSchema;

import java.util.Set;

public class SalesforceArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected boolean supportsDistinctAuthenticationAndValidation() {
		return true;
	}
	
	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		// Only these six person fields are searchable; any other person field is absent from the
		// returned immutable set.
		return ImmutableSet. <Field<?>> of(SalesforcePersonSchema.ID, SalesforcePersonSchema.USER_NAME, SalesforcePersonSchema.FIRST_NAME, SalesforcePersonSchema.LAST_NAME, SalesforcePersonSchema.NAME, SalesforcePersonSchema.EMAIL);
	}
}
