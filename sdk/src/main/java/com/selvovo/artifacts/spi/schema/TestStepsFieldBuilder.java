package com.selvovo.artifacts.spi.schema;

import com.selvovo.artifacts.types.testmanagement.TestStep;

import java.util.List;

/**
 * Builds fields of the test steps of a test.
 */
public class TestStepsFieldBuilder extends FieldBuilder<List<TestStep>, TestStepsFieldBuilder> {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	TestStepsFieldBuilder() {
		// A generic type has no class literal, hence the raw cast; TestStep is passed separately.
		super((Class) List.class, TestStep.class, false);
	}
}
