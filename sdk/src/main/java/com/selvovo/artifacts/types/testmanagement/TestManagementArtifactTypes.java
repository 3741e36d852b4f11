package com.selvovo.artifacts.types.testmanagement;

import com.selvovo.artifacts.types.StandardOptionTag;

/**
 * Option tags that mark artifact types with their test management role.
 */
public enum TestManagementArtifactTypes implements StandardOptionTag {
	TEST_CASE("test_case", "Test Case"),
	TEST_CASE_TEMPLATE("test_case_template", "Test Case Template"),
	TEST_EXECUTION("test_execution", "Test Execution"),
	TEST_RESULT("test_result", "Test Result");

	private final String identity;
	private final String label;

	/**
	 * Declaration order fixes values() and ordinal(), so inserting a constant shifts the ordinals
	 * of those after it.
	 */
	TestManagementArtifactTypes(String identity, String label) {
		this.identity = identity;
		this.label = label;
	}

	@Override
	public String getIdentity() {
		return identity;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
