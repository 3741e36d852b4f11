/*
 * Converts TestRail test steps in both directions: `toEntityValue` fills the injected step builder
 * from one raw map of field ids to values, and `toModelValue` turns a list of steps into a list of
 * maps for TestRail. Shared steps are sent back as a single map holding only their shared-step id.
 * Each distinct shared-step id is written once, at the position where it first appears. Plain
 * steps are written with every field of their schema converted to text.
 */
package com.selvovo.connector.gurock.testrail.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.types.testmanagement.TestStepBuilder;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestStepSchema;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailTestStepConverter
		implements ToModelValueConverter<List<TestStep>, List>, ToEntityValueConverter<LinkedHashMap, TestStep> {

	@Inject
	private TestStepBuilder testStepBuilder;

	@Inject
	private Conversions conversions;

	@Override
	public @Nullable TestStep toEntityValue(Entity entity, Field<TestStep> field, LinkedHashMap value) {
		ToEntityValueConversion conversion = conversions.forEntity(testStepBuilder);
		for (Object entryObject : value.entrySet()) {
			Map.Entry entry = (Map.Entry) entryObject;
			Field<?> stepField = getTestStepFieldById(entry.getKey());
			if (stepField != null && entry.getValue() != null) {
				conversion.convert(entry.getValue()).applyTo(stepField);
			}
		}
		return testStepBuilder.create();
	}

	private @Nullable Field<?> getTestStepFieldById(Object fieldId) {
		if (fieldId instanceof String) {
			return testStepBuilder.getSchema().getFieldByIdentity((String) fieldId);
		}
		return null;
	}

	@Override
	public @Nullable List toModelValue(Entity entity, Field<List<TestStep>> field, List<TestStep> testSteps) {
		List<LinkedHashMap> result = new ArrayList<>();
		Set<String> convertedSharedSteps = new HashSet<>();
		for (TestStep testStep : testSteps) {
			if (isSharedStepToAdd(testStep, convertedSharedSteps)) {
				String sharedStepId = getSharedStepId(testStep);
				result.add(convertSharedStep(sharedStepId));
				convertedSharedSteps.add(sharedStepId);
			} else if (!isSharedStep(testStep)) {
				result.add(convertTestStep(testStep));
			}
		}
		return result;
	}

	private boolean isSharedStepToAdd(TestStep testStep, Set<String> convertedSharedSteps) {
		return isSharedStep(testStep) && isNotYetProcessed(testStep, convertedSharedSteps);
	}

	private boolean isSharedStep(TestStep testStep) {
		// Both conditions are needed: `getSharedStepId` reads the attribute with
		// `getAttributeChecked`, so it is only reached for created steps whose shared-step id is
		// not empty.
		return testStep.isCreated() && !testStep.isAttributeEmpty(TestRailTestStepSchema.SHARED_STEP_ID);
	}

	private boolean isNotYetProcessed(TestStep testStep, Set<String> sharedStepsAlreadyConverted) {
		return !sharedStepsAlreadyConverted.contains(getSharedStepId(testStep));
	}

	private String getSharedStepId(TestStep testStep) {
		return testStep.getAttributeChecked(TestRailTestStepSchema.SHARED_STEP_ID);
	}

	private LinkedHashMap<String, Object> convertSharedStep(String sharedStepId) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(TestRailTestStepSchema.SHARED_STEP_ID.getIdentity(), sharedStepId);
		return map;
	}

	private LinkedHashMap<String, Object> convertTestStep(TestStep testStep) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		ToModelValueConversion conversion = conversions.forEntity(testStep);
		// Every field of the step's schema is written, in schema order, each converted to String,
		// so the map's keys follow the schema rather than which fields are set.
		for (Field<?> stepField : testStep.getSchema().getFields()) {
			Object value = conversion.convertValueOf(stepField).to(String.class);
			map.put(stepField.getIdentity(), value);
		}
		return map;
	}

}
