package com.selvovo.artifacts.types.testmanagement;

import static com.selvovo.artifacts.schema.FieldTemplate.newFieldTemplate;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.types.ArtifactLink;

import java.util.Date;
import java.util.List;

/**
 * Field templates of test management artifacts, for connectors to map their fields to.
 */
public final class TestManagementFields {

	public static final FieldTemplate<Date> EXECUTED = template(TestManagementStandardFields.EXECUTED);

	public static final FieldTemplate<ArtifactLink> PREVIOUS_TEST_RESULT = template(
			TestManagementStandardFields.PREVIOUS_TEST_RESULT);

	public static final FieldTemplate<ArtifactLink> TEST_CASE = template(TestManagementStandardFields.TEST_CASE);

	public static final FieldTemplate<List<ArtifactLink>> TEST_CASES = template(
			TestManagementStandardFields.TEST_CASES);

	public static final FieldTemplate<ArtifactLink> TEST_CASE_TEMPLATE = template(
			TestManagementStandardFields.TEST_CASE_TEMPLATE);

	public static final FieldTemplate<ArtifactLink> TEST_EXECUTION = template(
			TestManagementStandardFields.TEST_EXECUTION);

	public static final FieldTemplate<List<TestParameter>> TEST_PARAMETERS = template(
			TestManagementStandardFields.TEST_PARAMETERS);

	public static final FieldTemplate<List<ArtifactLink>> TEST_RESULTS = template(
			TestManagementStandardFields.TEST_RESULTS);

	public static final FieldTemplate<List<TestStep>> TEST_STEPS = template(TestManagementStandardFields.TEST_STEPS);

	public static final FieldTemplate<List<TestStep>> TEST_STEP_RESULTS = template(
			TestManagementStandardFields.TEST_STEP_RESULTS);

	/**
	 * Nothing ties T to the standard field's value type, so a mismatch still compiles. Each
	 * constant's declared type must be kept in step with its StandardField by hand.
	 */
	private static <T> FieldTemplate<T> template(StandardField<?> standardField) {
		// The template reuses the standard field's identity and label, so renaming one in
		// TestManagementStandardFields renames the template too.
		return newFieldTemplate(standardField, standardField.getIdentity(), standardField.getLabel());
	}

	private TestManagementFields() {
	}
}
