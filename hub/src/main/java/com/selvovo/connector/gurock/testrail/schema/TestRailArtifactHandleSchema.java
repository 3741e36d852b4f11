/*
 * Declares the fields of a TestRail artifact handle: a read-only type and ID, plus a parent test
 * ID, all taken from the shared TestRail field builders.
 */
package com.selvovo.connector.gurock.testrail.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class TestRailArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {
	/**
	 * Named marker string kept alongside PARENT_TEST_ID, whose builder already makes that field
	 * required.
	 */
	public static final String PARENT_TEST_ID_NOT_APPLICABLE = "NotApplicable";
	public static final Field<ValueWithLabel> TYPE = TestRailFieldBuilders.type().readOnly().create();
	public static final Field<String> ID = TestRailFieldBuilders.id().readOnly().create();
	/**
	 * No readOnly() is added here, unlike TYPE and ID, because parentTestId() already sets the
	 * field read-only, required and synthetic.
	 */
	public static final Field<String> PARENT_TEST_ID = TestRailFieldBuilders.parentTestId().create();
}
