/*
 * Updates a TestRail test suite with one update call. No field is held back, so every changed
 * field goes into the main request and no follow-up call is made.
 */
package com.selvovo.connector.gurock.testrail.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestSuitePredicate;

@ConditionalOperation(TestRailIsTestSuitePredicate.class)
public class TestRailUpdateTestSuiteOperation extends TestRailUpdateArtifactOperation {

	@Override
	boolean requiresSeparateUpdateCall(Field<?> field) {
		return false;
	}

	@Override
	void performAdditionalUpdates(ArtifactDelta artifactDelta, ToModelValueConversion conversion) {
	}
}
