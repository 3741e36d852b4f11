/*
 * Declares the fields of TestRail test-suite artifacts. Shared fields come from
 * TestRailFieldBuilders, while the completion date and the three boolean flags are built directly
 * from Fields with their own identities and labels. Unlike the test-result schema, it neither
 * overrides defineSchema nor holds a RestClient, so no custom fields are appended here.
 */
package com.selvovo.connector.gurock.testrail.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestSuitePredicate;

import java.net.URI;
import java.util.Date;

@ConditionalOperation(TestRailIsTestSuitePredicate.class)
public class TestRailTestSuiteArtifactSchema extends DefineArtifactSchemaOperation {

	/**
	 * Maps onto the common ArtifactFields.COMPLETED under identity completed_on and is read-only.
	 */
	public static final Field<Date> COMPLETED_ON = Fields.newDateField().mapsTo(ArtifactFields.COMPLETED)
			.identity("completed_on").label("Completed On").readOnly().create();

	/**
	 * DESCRIPTION, LOCATION, NAME and PARENT_TEST_ID are the only fields in this class built
	 * without readOnly().
	 */
	public static final Field<RichText> DESCRIPTION = TestRailFieldBuilders.description().create();
	public static final Field<String> ID = TestRailFieldBuilders.id().readOnly().create();
	public static final Field<URI> LOCATION = TestRailFieldBuilders.location().create();

	/**
	 * The three boolean flags follow one pattern: an explicit identity and label, and read-only.
	 */
	public static final Field<Boolean> IS_BASELINE = Fields.newBooleanField().identity("is_baseline")
			.label("Is Baseline").readOnly().create();

	public static final Field<Boolean> IS_COMPLETED = Fields.newBooleanField().identity("is_completed")
			.label("Is Completed").readOnly().create();

	public static final Field<Boolean> IS_MASTER = Fields.newBooleanField().identity("is_master").label("Is Master")
			.readOnly().create();

	public static final Field<String> NAME = TestRailFieldBuilders.name().create();

	public static final Field<String> PARENT_TEST_ID = TestRailFieldBuilders.parentTestId().create();

	public static final Field<ValueWithLabel> PROJECT = TestRailFieldBuilders.project().readOnly().create();
	/**
	 * Built the same way as REVISION in the test-result schema, with USES_COMPOSITE_REVISION set
	 * to true.
	 */
	public static final Field<Revision> REVISION = TestRailFieldBuilders.revision()
			.property(TestRailFieldBuilders.USES_COMPOSITE_REVISION, true).readOnly().create();

	public static final Field<ValueWithLabel> TYPE = TestRailFieldBuilders.type().readOnly().create();
}
