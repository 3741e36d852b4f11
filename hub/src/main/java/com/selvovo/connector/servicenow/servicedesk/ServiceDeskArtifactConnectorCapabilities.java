/*
 * Declares the connector-level capabilities of the ServiceNow service desk connector by overriding
 * two hooks of the base capabilities operation: which person fields a search may filter on, and
 * that authentication and validation are reported separately.
 */
package com.selvovo.connector.servicenow.servicedesk;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskPersonSchema;

import java.util.Set;

public class ServiceDeskArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		// Eleven person fields may be used as search criteria; the returned set is immutable, so a
		// caller that tries to add to it gets an exception.
		return ImmutableSet.of(ServiceDeskPersonSchema.ID, ServiceDeskPersonSchema.USERNAME,
				ServiceDeskPersonSchema.NAME, ServiceDeskPersonSchema.EMAIL, ServiceDeskPersonSchema.MOBILE_PHONE,
				ServiceDeskPersonSchema.HOME_PHONE, ServiceDeskPersonSchema.PHONE, ServiceDeskPersonSchema.CITY,
				ServiceDeskPersonSchema.EMPLOYEE_NUMBER, ServiceDeskPersonSchema.SYS_ID,
				ServiceDeskPersonSchema.TITLE);
	}

	@Override
	protected boolean supportsDistinctAuthenticationAndValidation() {
		return true;
	}
}
