/*
 * Declares two built-in testing models, a test case and a test result, each with its own test-step
 * schema. Fields are created once as static constants. The summary smart field is built three
 * times with different labels, for the test, result and step names. Only the result model and its
 * steps carry a status field, limited to three options.
 */
package com.selvovo.internal.hub.product.built.in.models;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.BuiltInArtifactModels;
import com.selvovo.hub.artifactmodel.EntityModelOptions;

import java.util.Date;

public class ModelsWithTestSteps {

	private static final Field<String> FORMATTED_ID = BuiltInModels.formattedId().create();

	/**
	 * TEST_NAME, RESULT_NAME and STEP_NAME all map to the summary smart field and differ only in
	 * their label.
	 */
	private static final Field<String> TEST_NAME = BuiltInModels.summary().label("Test Name").create();

	private static final Field<String> RESULT_NAME = BuiltInModels.summary().label("Result Name").create();

	private static final Field<Date> EXECUTED = BuiltInModels.executed().create();

	private static final Field<RichText> DESCRIPTION = BuiltInModels.description().create();

	private static final Field<ValueWithLabel> STATUS = BuiltInModels.status().create();

	private static final Field<String> STEP_NAME = BuiltInModels.summary().label("Step Name").create();

	private static final Field<RichText> STEP_ACTION = BuiltInModels.testStepAction().create();

	private static final Field<RichText> STEP_EXPECTED_RESULTS = BuiltInModels.testStepExpectedResults().create();

	/**
	 * Produces the values "passed", "failed" and "not completed", with the labels kept as written.
	 */
	private static final Options STATUS_OPTIONS = BuiltInModels.createOptions("Passed", "Failed", "Not Completed");

	/**
	 * The test case has no status field, so its artifact and step options are created without any
	 * option map.
	 */
	private static final ArtifactModel TEST_CASE_MODEL = BuiltInModels.createArtifactModelWithTestSteps("test.management.test.case",
			"Test Case",
			Schemas.schemaWithFields(FORMATTED_ID, TEST_NAME, DESCRIPTION),
			EntityModelOptions.create(),
			Schemas.schemaWithFields(STEP_NAME, STEP_ACTION, STEP_EXPECTED_RESULTS),
			EntityModelOptions.create());

	/**
	 * The same STATUS field and STATUS_OPTIONS appear in both the artifact schema and the step
	 * schema, so a result and each of its steps share one status vocabulary.
	 */
	private static final ArtifactModel TEST_RESULT_MODEL = BuiltInModels.createArtifactModelWithTestSteps(
			"test.management.test.result", "Test Result",
			Schemas.schemaWithFields(FORMATTED_ID, RESULT_NAME, DESCRIPTION, EXECUTED, STATUS),
			EntityModelOptions.create(ImmutableMap.of(STATUS, STATUS_OPTIONS)),
			Schemas.schemaWithFields(STEP_NAME, STEP_ACTION, STEP_EXPECTED_RESULTS, STATUS),
			EntityModelOptions.create(ImmutableMap.of(STATUS, STATUS_OPTIONS)));

	public static BuiltInArtifactModels create() {
		// Returns a new wrapper on each call around the same two model constants.
		return BuiltInModels.createModel(TEST_CASE_MODEL, TEST_RESULT_MODEL);
	}

	private ModelsWithTestSteps() {
	}

}
