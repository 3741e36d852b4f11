/*
 * Declares the fields of TestRail test-result artifacts. Most are static Field constants built
 * from TestRailFieldBuilders and marked read-only; defineSchema then adds custom fields for the
 * given scope. It takes the list the superclass produces and appends what a
 * TestRailCustomFieldsRetriever returns, built from the injected RestClient and that scope.
 * Injection must therefore be complete before the schema is requested.
 */
package com.selvovo.connector.gurock.testrail.schema;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestResultPredicate;

import java.util.Date;
import java.util.List;

@ConditionalOperation(TestRailIsTestResultPredicate.class)
public class TestRailTestResultArtifactSchema extends DefineArtifactSchemaOperation {

	public static final Field<PersonHandle> ASSIGNED_TO = TestRailFieldBuilders.assignedTo().readOnly().create();

	/**
	 * ATTACHMENTS, CREATED_BY, CREATED_ON and PARENT_TEST_ID are the only constants here created
	 * without readOnly().
	 */
	public static final Field<List<Attachment>> ATTACHMENTS = TestRailFieldBuilders.attachments().create();

	public static final Field<RichText> COMMENT = TestRailFieldBuilders.comment().readOnly().create();

	public static final Field<PersonHandle> CREATED_BY = TestRailFieldBuilders.createdBy().create();

	public static final Field<Date> CREATED_ON = TestRailFieldBuilders.createdOn().create();

	public static final Field<String> DEFECTS = TestRailFieldBuilders.defects().readOnly().create();

	public static final Field<Duration> ELAPSED = TestRailFieldBuilders.elapsed().readOnly().create();

	public static final Field<String> ID = TestRailFieldBuilders.id().readOnly().create();

	public static final Field<String> PARENT_TEST_ID = TestRailFieldBuilders.parentTestId().create();

	public static final Field<ValueWithLabel> PROJECT = TestRailFieldBuilders.project().readOnly().create();
	/**
	 * USES_COMPOSITE_REVISION is set to true before the field is made read-only, the same way the
	 * test-suite schema builds its REVISION.
	 */
	public static final Field<Revision> REVISION = TestRailFieldBuilders.revision()
			.property(TestRailFieldBuilders.USES_COMPOSITE_REVISION, true).readOnly().create();

	public static final Field<ValueWithLabel> STATUS = TestRailFieldBuilders.testStatus().readOnly().create();

	/**
	 * Built directly rather than from TestRailFieldBuilders: it uses identity $summary, maps onto
	 * the common ArtifactFields.SUMMARY and carries IS_SYNTHETIC set to true.
	 */
	public static final Field<String> SUMMARY = Fields.newStringField().identity("$summary").description("Summary")
			.mapsTo(ArtifactFields.SUMMARY).property(TestRailFieldBuilders.IS_SYNTHETIC, true).readOnly().create();

	public static final Field<ArtifactLink> TEST = TestRailFieldBuilders.test().readOnly().create();
	public static final Field<ValueWithLabel> TYPE = TestRailFieldBuilders.type().readOnly().create();

	public static final Field<String> VERSION = TestRailFieldBuilders.version().readOnly().create();

	/**
	 * Filled by Guice field injection. It has no initializer, so it stays null if the instance is
	 * built outside the injector, and defineSchema passes it straight to the retriever.
	 */
	@Inject
	private RestClient restClient;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// The superclass's list is extended in place, so it must accept additions, and custom
		// fields always come after the entries it supplies.
		List<Field<?>> fields = super.defineSchema(scope);
		// A new retriever is constructed on every call with the current scope, so nothing is kept
		// between calls.
		fields.addAll(new TestRailCustomFieldsRetriever(restClient, scope).retrieveCustomFields());
		return fields;
	}

}
