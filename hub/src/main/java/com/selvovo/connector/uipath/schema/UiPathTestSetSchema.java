/*
 * Declares the fields of a test-set artifact schema, built from the shared UiPath field builders,
 * and applies only under the condition named in its annotation.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.uipath.UiPathIsTestSetType;

import java.util.List;

@ConditionalOperation(UiPathIsTestSetType.class)
public class UiPathTestSetSchema extends UiPathArtifactSchema {

	public static final Field<Long> NUMBER_OF_TEST_CASES = UiPathFieldBuilders.numberOfTestCases().readOnly().create();

	public static final Field<String> SOURCE = UiPathFieldBuilders.source().readOnly().create();

	public static final Field<String> SOURCE_DETAILS = UiPathFieldBuilders.sourceDetails().readOnly().create();

	public static final Field<String> VERSION = UiPathFieldBuilders.version().readOnly().create();

	/**
	 * Unlike the other fields here, the test-case link list is not marked read-only, so links stay
	 * editable.
	 */
	public static final Field<List<ArtifactLink>> TEST_CASES = UiPathFieldBuilders.testCases().create();

}
