/*
 * Describes a test artifact, active only where TestRailIsTestPredicate matches. Every field except
 * PARENT_TEST_ID is read-only. No defineSchema override adds custom fields, unlike the test case
 * and result schemas.
 */
package com.selvovo.connector.gurock.testrail.schema;

import static com.selvovo.connector.gurock.testrail.schema.TestRailFieldBuilders.*;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestPredicate;

import java.net.URI;

@ConditionalOperation(TestRailIsTestPredicate.class)
public class TestRailTestArtifactSchema extends DefineArtifactSchemaOperation {

	public static final Field<String> ID = id().readOnly().create();
	/**
	 * Read-only here, though the test case schema leaves its location writable.
	 */
	public static final Field<URI> LOCATION = location().readOnly().create();
	public static final Field<String> PARENT_TEST_ID = parentTestId().create();
	public static final Field<ValueWithLabel> PROJECT = project().readOnly().create();
	public static final Field<Revision> REVISION = revision().property(USES_COMPOSITE_REVISION, true).readOnly()
			.create();
	/**
	 * Status is read-only on a test; the result creation schema is where a writable status
	 * appears.
	 */
	public static final Field<ValueWithLabel> STATUS = testStatus().readOnly().create();
	public static final Field<ArtifactLink> TEST_CASE = testCase().readOnly().create();
	/**
	 * Marked IS_SYNTHETIC with a $ prefixed identity, as is TEST_RUN_NAME, which sets these run
	 * details apart from the other fields.
	 */
	public static final Field<String> TEST_RUN_ID = Fields.newStringField().property(IS_SYNTHETIC, true)
			.identity("$testRunId").label("Test Run ID").readOnly().create();
	public static final Field<String> TEST_RUN_NAME = Fields.newStringField().property(IS_SYNTHETIC, true)
			.identity("$testRunName").label("Test Run Name").readOnly().create();
	public static final Field<String> TITLE = title().readOnly().create();
	public static final Field<ValueWithLabel> TYPE = type().readOnly().create();
}
