/*
 * Declares connector-wide capabilities: authentication and validation are distinct, person
 * validation is not offered, and person searches may filter on seven person schema fields.
 */
package com.selvovo.connector.cherwell.servicemanagement;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementPersonSchema;

import java.util.Set;

public class ServiceManagementConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected boolean supportsDistinctAuthenticationAndValidation() {
		return true;
	}

	@Override
	protected boolean supportsPersonValidation() {
		return false;
	}

	/**
	 * Covers record id, display name, username, first, last and full name, and email, built as a
	 * new immutable set on each call.
	 */
	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		Set<Field<?>> fields = ImmutableSet.of(ServiceManagementPersonSchema.RECORD_ID,
				ServiceManagementPersonSchema.DISPLAY_NAME, ServiceManagementPersonSchema.USERNAME,
				ServiceManagementPersonSchema.FIRST_NAME, ServiceManagementPersonSchema.LAST_NAME,
				ServiceManagementPersonSchema.FULL_NAME, ServiceManagementPersonSchema.EMAIL);
		return fields;
	}
}
