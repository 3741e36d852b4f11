/*
 * Declares the fields that identify an existing artifact: its read-only project and type, its
 * numeric ID, and the ID of the test run it belongs to.
 */
package com.selvovo.connector.qasymphony.qtestmanager.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class QaSymphonyArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {
	/**
	 * Marker value for PARENT_TEST_RUN_ID when there is no parent; parentTestRunId() sets -1 as
	 * its minimum, so this value stays in range.
	 */
	public static final Long HANDLE_PARENT_ID_NOT_APPLICABLE = -1L;

	public static final Field<ValueWithLabel> PROJECT = QaSymphonyFieldBuilders.readOnlyProject().create();
	public static final Field<ValueWithLabel> TYPE = QaSymphonyFieldBuilders.readOnlyType().create();
	public static final Field<Long> ID = QaSymphonyFieldBuilders.id().create();
	public static final Field<Long> PARENT_TEST_RUN_ID = QaSymphonyFieldBuilders.parentTestRunId().create();
}
