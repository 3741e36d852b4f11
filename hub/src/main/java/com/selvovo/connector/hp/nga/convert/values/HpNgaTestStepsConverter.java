/*
 * Parses a plain-text block into test steps. Steps are separated by a newline followed by "- ",
 * the "- " before the first step is optional, and a leading "?" marks a validation step. Each step
 * gets a fresh builder seeded with the entity's equivalent fields; only then are the step type and
 * description set.
 */
package com.selvovo.connector.hp.nga.convert.values;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.types.testmanagement.TestStepBuilder;
import com.selvovo.connector.hp.nga.options.HpNgaListTestStepTypeOptionsOperation;
import com.selvovo.connector.hp.nga.schema.HpNgaTestStepSchema;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaTestStepsConverter implements ToEntityValueConverter<String, List<TestStep>> {

	@Inject
	private TestStepBuilder builder;
	
	@Override
	@Nullable
	public List<TestStep> toEntityValue(Entity entity, Field<List<TestStep>> field, String value) {
		List<TestStep> testSteps = new ArrayList<>();
		// Null or empty text gives an empty list rather than null.
		if (Strings.isNullOrEmpty(value)) {
			return testSteps;
		}
		// split by "\n- " to get steps: ("- " on first line is optional)
		String testStepsString = removeDelimiterFromFirstStep(value);
		// Only a newline followed by "- " splits, so single newlines stay inside a step's
		// description. Example: "- open\n- ?check" becomes "open\n- ?check", then ["open",
		// "?check"].
		String[] steps = testStepsString.split("\n- ");
		
		// create a test step for each non-empty part, copying equivalent fields from the entity
		for (String testStep : steps) {
			// Parts are empty when separators are adjacent. For example, "a\n- \n- b" splits into
			// "a", "" and "b", and the empty part is skipped.
			if (!Strings.isNullOrEmpty(testStep)) {
				testSteps.add(getTestStepBuilder(entity, testStep).create());	
			}
		}
		
		return testSteps;
	}

	private String removeDelimiterFromFirstStep(String steps) {
		if (steps.startsWith("- ")) {
			return getStepValueWithoutDelimiterPrefix(steps, 2);
		}
		return steps;
	}

	private TestStepBuilder getTestStepBuilder(Entity entity, String testStep) {
		TestStepBuilder testStepBuilder = builder.newEmptyBuilder();
		// Entity fields are copied before the step-specific type and description are set, so those
		// two values are written last.
		EntityAttributeCopier.from(entity).to(testStepBuilder).equivalentFieldsOnly().skipMissingTargetFields().copy();
		setTestStepFieldValues(testStepBuilder, testStep);
		return testStepBuilder;
	}

	private void setTestStepFieldValues(TestStepBuilder builder, String testStep) {
		String step = Strings.nullToEmpty(testStep);
		if (isValidationStep(step)) {
			builder.setAttribute(HpNgaTestStepSchema.TEST_STEP_TYPE, HpNgaListTestStepTypeOptionsOperation.VALIDATION_STEP);
			// Only the "?" is removed, so "? check" keeps its leading space as " check".
			step = getStepValueWithoutDelimiterPrefix(step, 1);
		} else {
			builder.setAttribute(HpNgaTestStepSchema.TEST_STEP_TYPE, HpNgaListTestStepTypeOptionsOperation.TEST_STEP);
		}
		builder.setAttribute(HpNgaTestStepSchema.DESCRIPTION, step);
	}

	private boolean isValidationStep(String step) {
		return step.startsWith("?");
	}

	/**
	 * Callers check the prefix before calling, so the length never exceeds the string.
	 */
	private String getStepValueWithoutDelimiterPrefix(String step, int delimeterLength) {
		return step.substring(delimeterLength);
	}
}
