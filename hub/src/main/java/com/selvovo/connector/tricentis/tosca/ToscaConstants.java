/*
 * Holds string constants shared across the Tosca connector: a base name, a request path, attribute
 * names, content-type names and a project key. The private constructor keeps the class from being
 * instantiated.
 */
package com.selvovo.connector.tricentis.tosca;

public final class ToscaConstants {
	public static final String BASE = "ToscaCommander";
	public static final String EMPTY_URL = "";
	/**
	 * The path carries its own leading slash.
	 */
	public static final String GET_WORKSPACES_URL = "/GetWorkspaces";

	// attributes
	public static final String ATTRIBUTE_CHECK_OUT_STATE = "CheckOutState";
	/**
	 * Attribute names are in PascalCase. The first group is sorted alphabetically and the group
	 * after the blank line is not, so check both groups before adding a name to avoid a duplicate.
	 */
	public static final String ATTRIBUTE_CREATED_AT = "CreatedAt";
	public static final String ATTRIBUTE_DAMAGE_CLASS = "DamageClass";
	public static final String ATTRIBUTE_DAMAGE_BASE_VALUE = "DamageBaseValue";
	public static final String ATTRIBUTE_DESCRIPTION = "Description";
	public static final String ATTRIBUTE_END_TIME = "EndTime";
	public static final String ATTRIBUTE_FREQUENCY_CLASS = "FrequencyClass";
	public static final String ATTRIBUTE_FREQUENCY_BASE_VALUE = "FrequencyBaseValue";
	public static final String ATTRIBUTE_INCLUDE_IN_ANALYTICS = "IncludeInAnalytics";
	public static final String ATTRIBUTE_ISSUE_TYPE = "IssueType";
	public static final String ATTRIBUTE_LOG_INFO = "LogInfo";
	public static final String ATTRIBUTE_MODIFIED_AT = "ModifiedAt";
	public static final String ATTRIBUTE_NAME = "Name";
	public static final String ATTRIBUTE_NODE_PATH = "NodePath";
	public static final String ATTRIBUTE_REQUIRED_TEST_CASES = "RequiredTestCases";
	public static final String ATTRIBUTE_RESULT_AGGREGATION = "ResultAggregation";
	public static final String ATTRIBUTE_REVISION = "Revision";

	public static final String ATTRIBUTE_SEVERITY = "Severity";
	public static final String ATTRIBUTE_PRIORITY = "Priority";
	public static final String ATTRIBUTE_START_TIME = "StartTime";
	public static final String ATTRIBUTE_STATE = "State";
	public static final String ATTRIBUTE_SYNCHRONIZATION_POLICY = "SynchronizationPolicy";
	public static final String ATTRIBUTE_UNIQUE_ID = "UniqueId";
	public static final String ATTRIBUTE_WEIGHT = "Weight";

	// content types
	public static final String EXECUTION_CONTENT_TYPE = "Execution";
	/**
	 * The constant is named for a requirement set but holds the singular "Requirement".
	 */
	public static final String REQUIREMENT_SET_CONTENT_TYPE = "Requirement";
	public static final String TEST_CASE_CONTENT_TYPE = "TestCase";
	public static final String TEST_CASE_WORK_STATE_TYPE = "TestCaseWorkState";

	/**
	 * Lower-case, unlike the PascalCase attribute names above.
	 */
	public static final String PROJECT = "project";

	private ToscaConstants() {
	}
}
