/*
 * Describes the fields of an existing section artifact, active only where
 * TestRailIsSectionPredicate matches. It declares field constants and overrides no method, unlike
 * the creation schema, which adds a required test suite.
 */
package com.selvovo.connector.gurock.testrail.schema;

import static com.selvovo.connector.gurock.testrail.schema.TestRailFieldBuilders.*;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsSectionPredicate;

@ConditionalOperation(TestRailIsSectionPredicate.class)
public class TestRailSectionArtifactSchema extends DefineArtifactSchemaOperation {

	/**
	 * Depth has no shared builder, so it is built inline with identity depth and made read-only.
	 */
	public static final Field<Long> DEPTH = Fields.newLongField().identity("depth").label("Depth").readOnly().create();
	public static final Field<RichText> DESCRIPTION = description().create();
	public static final Field<Long> DISPLAY_ORDER = displayOrder().create();
	public static final Field<String> NAME = name().create();
	public static final Field<String> ID = id().readOnly().create();
	public static final Field<String> PARENT_TEST_ID = parentTestId().create();
	public static final Field<ValueWithLabel> PROJECT = project().readOnly().create();
	public static final Field<ValueWithLabel> TYPE = type().readOnly().create();
	/**
	 * Flagged with USES_COMPOSITE_REVISION, as the test schema also does but the test case schema
	 * does not.
	 */
	public static final Field<Revision> REVISION = revision().property(USES_COMPOSITE_REVISION, true).readOnly()
			.create();
	public static final Field<ContainerLink> PARENT = parentSection().create();
	/**
	 * Read-only here, whereas the creation schema makes the test suite required, so a section's
	 * suite is only given at creation.
	 */
	public static final Field<ContainerLink> TEST_SUITE = testSuite().readOnly().create();
}
