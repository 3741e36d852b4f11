package com.selvovo.artifacts;

import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.artifacts.types.testmanagement.TestStep;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The test steps added, changed, removed and reordered, told apart by their test step id.
 */
public class TestStepsDelta extends EntityListChanges<TestStep> {

	public TestStepsDelta(@Nullable List<TestStep> newValues, @Nullable List<TestStep> oldValues) {
		// Steps are matched by TEST_STEP_ID; steps without one are matched by their values only.
		// Null lists count as empty.
		super(newValues, oldValues, TestManagementStandardFields.TEST_STEP_ID);
	}
}
