/*
 * Declares that persons can be searched by display name, email and ID.
 */
package com.selvovo.connector.gurock.testrail;

import com.google.common.collect.Sets;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.gurock.testrail.schema.TestRailPersonSchema;

import java.util.Set;

public class TestRailConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		// ACTIVE is set on each person by TestRailListPersonsOperation but is not searchable.
		return Sets.<Field<?>> newHashSet(TestRailPersonSchema.DISPLAY_NAME, TestRailPersonSchema.EMAIL,
				TestRailPersonSchema.ID);
	}

}
