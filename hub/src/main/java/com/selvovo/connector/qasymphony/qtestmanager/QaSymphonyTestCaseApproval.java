package com.selvovo.connector.qasymphony.qtestmanager;

/**
 * A class for specifying whether or not to auto approve a test-case on creation.
 */
public class QaSymphonyTestCaseApproval {
	public static final String AUTO_APPROVE_TEST_CASE_ON_CREATION_SYSTEM_PROPERTY = "com.selvovo.connector.qasymphony.qtestmanager.autoApproveTestCasesOnCreation";

	/**
	 * Boolean.getBoolean is true only when the system property is set to "true", ignoring case. An
	 * unset or any other value gives false, so auto-approval is off by default.
	 */
	public static boolean shouldAutoApproveTestCaseOnCreation() {
		return Boolean.getBoolean(AUTO_APPROVE_TEST_CASE_ON_CREATION_SYSTEM_PROPERTY);
	}
}
