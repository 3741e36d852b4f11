package com.selvovo.artifacts.types.testmanagement;

import com.selvovo.artifacts.types.StandardOptionTag;

/**
 * Option tags that mark status options with the test status they stand for.
 */
public enum TestStatus implements StandardOptionTag {
	/**
	 * The test_status_ prefix sets these identities apart from other tag identities. Tags still
	 * compare by enum constant, not by identity.
	 */
	PASSED("test_status_passed", "Passed"),
	FAILED("test_status_failed", "Failed"),
	BLOCKED("test_status_blocked", "Blocked"),
	IN_PROGRESS("test_status_in_progress", "In Progress"),
	NOT_EXECUTED("test_status_not_executed", "Not Executed");

	private final String identity;
	private final String label;

	TestStatus(String identity, String label) {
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
