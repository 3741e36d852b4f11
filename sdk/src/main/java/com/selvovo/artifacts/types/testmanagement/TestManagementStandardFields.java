package com.selvovo.artifacts.types.testmanagement;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.RichText;

import java.util.Date;
import java.util.List;

/**
 * The standard fields of test management artifacts and of their test steps.
 */
public final class TestManagementStandardFields {

	/**
	 * Arguments are identity, label, description, allowed value types, and element types for
	 * lists; single-valued fields leave the last set empty. Fields that accept more than one type,
	 * such as String or RichText, are declared with Object.
	 */
	public static final StandardField<Date> EXECUTED = new StandardField<>("executed", "Executed",
			"When the test was executed.", ImmutableSet.of(Date.class), ImmutableSet.of());

	public static final StandardField<ArtifactLink> PREVIOUS_TEST_RESULT = new StandardField<>("previousTestResult",
			"Previous Test Result", "The result of the previous execution of the same test.",
			ImmutableSet.of(ArtifactLink.class), ImmutableSet.of());

	public static final StandardField<ArtifactLink> TEST_CASE = new StandardField<>("testCase", "Test Case",
			"The test case a test execution or test result belongs to.", ImmutableSet.of(ArtifactLink.class),
			ImmutableSet.of());

	/**
	 * List fields name List.class as the value type and put what the list holds in the last set,
	 * here ArtifactLink.
	 */
	public static final StandardField<List<ArtifactLink>> TEST_CASES = new StandardField<>("testCases", "Test Cases",
			"The test cases of a test execution.", ImmutableSet.of(List.class), ImmutableSet.of(ArtifactLink.class));

	public static final StandardField<ArtifactLink> TEST_CASE_TEMPLATE = new StandardField<>("testCaseTemplate",
			"Test Case Template", "The test case template a test execution or test result belongs to.",
			ImmutableSet.of(ArtifactLink.class), ImmutableSet.of());

	public static final StandardField<ArtifactLink> TEST_EXECUTION = new StandardField<>("testExecution",
			"Test Execution", "The test execution a test result belongs to.", ImmutableSet.of(ArtifactLink.class),
			ImmutableSet.of());

	public static final StandardField<List<TestParameter>> TEST_PARAMETERS = new StandardField<>("testParameters",
			"Test Parameters", "The parameters of a test.", ImmutableSet.of(List.class),
			ImmutableSet.of(TestParameter.class));

	public static final StandardField<List<ArtifactLink>> TEST_RESULTS = new StandardField<>("testResults",
			"Test Results", "The test results of a test execution.", ImmutableSet.of(List.class),
			ImmutableSet.of(ArtifactLink.class));

	public static final StandardField<List<TestStep>> TEST_STEPS = new StandardField<>("testSteps", "Test Steps",
			"The steps of a test case.", ImmutableSet.of(List.class), ImmutableSet.of(TestStep.class));

	/**
	 * Holds the same element type as TEST_STEPS, so step results are TestStep entities too.
	 */
	public static final StandardField<List<TestStep>> TEST_STEP_RESULTS = new StandardField<>("testStepResults",
			"Test Step Results", "The results of the steps of a test execution.", ImmutableSet.of(List.class),
			ImmutableSet.of(TestStep.class));

	/** The action of a test step, as plain or rich text. */
	public static final StandardField<Object> TEST_STEP_ACTION = new StandardField<>("testStepAction", "Action",
			"The action of a test step.", ImmutableSet.of(String.class, RichText.class), ImmutableSet.of());

	/** The expected result of a test step, as plain or rich text. */
	public static final StandardField<Object> TEST_STEP_EXPECTED_RESULT = new StandardField<>(
			"testStepExpectedResult", "Expected Result", "The expected result of a test step.",
			ImmutableSet.of(String.class, RichText.class), ImmutableSet.of());

	/**
	 * TestManagementFields reuses these identities as template identities, so changing one here
	 * changes both.
	 */
	public static final StandardField<String> TEST_STEP_ID = new StandardField<>("testStepId", "Test Step ID",
			"The identifier of a test step.", ImmutableSet.of(String.class), ImmutableSet.of());

	/**
	 * Holder only; cannot be instantiated.
	 */
	private TestManagementStandardFields() {
	}
}
