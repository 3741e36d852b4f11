/*
 * Declares the iRise connector's connector-level capabilities for the framework. Person search
 * accepts six fields: user id, username, first name, last name, email and display name. Person
 * validation is reported as unsupported, while authentication and validation are reported as
 * separate steps.
 */
package com.selvovo.connector.irise;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.irise.schema.IRisePersonSchemaOperation;

import java.util.Set;

public class IRiseArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		return ImmutableSet.<Field<?>> of(IRisePersonSchemaOperation.USER_ID, IRisePersonSchemaOperation.USERNAME,
				IRisePersonSchemaOperation.FIRSTNAME, IRisePersonSchemaOperation.LASTNAME,
				IRisePersonSchemaOperation.EMAIL, IRisePersonSchemaOperation.DISPLAYNAME);
	}

	@Override
	protected boolean supportsPersonValidation() {
		return false;
	}

	@Override
	protected boolean supportsDistinctAuthenticationAndValidation() {
		return true;
	}

}
