/*
 * Maps each type to the path segment used as its id and, for four of them, to a name used for
 * attachment retrieval. The static checks compare an id against those values.
 */
package com.selvovo.connector.qasymphony.qtestmanager.options;

/**
 * Id values for QaSymphony types.
 */
public enum QaSymphonyTypeIds {
	REQUIREMENT("requirements", "requirement"), DEFECT("defects",
			"defect"), MODULE("modules"), TEST_CASE("test-cases",
					"testcase"), TEST_RUN("test-runs"), TEST_LOG("test-logs",
							"testlog");

	private String value;
	private String nameForRetrievingAttachment;

	QaSymphonyTypeIds(String val, String name) {
		value = val;
		nameForRetrievingAttachment = name;
	}

	QaSymphonyTypeIds(String val) {
		value = val;
		// Types without an attachment name get an empty string rather than null.
		nameForRetrievingAttachment = "";
	}

	private boolean match(String id) {
		// Exact, case-sensitive match on the path value; a null id returns false.
		return value.equals(id);
	}

	public String getNameForRetrievingAttachment() {
		return nameForRetrievingAttachment;
	}

	@Override
	public String toString() {
		return value;
	}

	public static boolean isRequirement(String id) {
		return REQUIREMENT.match(id);
	}

	public static boolean isDefect(String id) {
		return DEFECT.match(id);
	}

	public static boolean isModule(String id) {
		return MODULE.match(id);
	}

	public static boolean isTestCase(String id) {
		return TEST_CASE.match(id);
	}

	public static boolean isTestRun(String id) {
		return TEST_RUN.match(id);
	}

	public static boolean isTestLog(String id) {
		return TEST_LOG.match(id);
	}
}
