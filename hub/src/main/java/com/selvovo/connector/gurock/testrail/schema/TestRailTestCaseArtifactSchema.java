/*
 * Describes an existing test case, active only where TestRailIsTestCasePredicate matches. Most
 * fields come from the shared TestRailFieldBuilders, but the update author and time are built
 * inline and mapped onto the generic ArtifactFields modified-by and modified fields. defineSchema
 * appends the custom fields that a new TestRailCustomFieldsRetriever fetches through the injected
 * REST client, in the same way as the creation schema.
 */
package com.selvovo.connector.gurock.testrail.schema;

import static com.selvovo.connector.gurock.testrail.schema.TestRailFieldBuilders.*;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestCasePredicate;

import java.net.URI;
import java.util.Date;
import java.util.List;

@ConditionalOperation(TestRailIsTestCasePredicate.class)
public class TestRailTestCaseArtifactSchema extends DefineArtifactSchemaOperation {

	public static final Field<List<Attachment>> ATTACHMENTS = attachments().create();
	public static final Field<PersonHandle> CREATED_BY = createdBy().create();
	public static final Field<Date> CREATED_ON = createdOn().create();
	public static final Field<Long> DISPLAY_ORDER = displayOrder().create();
	public static final Field<Duration> ESTIMATE = estimate().create();
	public static final Field<Duration> ESTIMATE_FORECAST = estimateForecast().create();
	public static final Field<String> ID = id().readOnly().create();
	/**
	 * Writable here, unlike the test schema's read-only location.
	 */
	public static final Field<URI> LOCATION = location().create();
	public static final Field<String> PARENT_TEST_ID = parentTestId().create();
	public static final Field<ValueWithLabel> PRIORITY = priority().create();
	public static final Field<ValueWithLabel> PROJECT = project().readOnly().create();
	public static final Field<String> REFERENCES = references().create();
	/**
	 * Unlike the section and test schemas, this revision carries no USES_COMPOSITE_REVISION
	 * property.
	 */
	public static final Field<Revision> REVISION = revision().readOnly().create();
	public static final Field<ContainerLink> SECTION = section().create();
	public static final Field<ValueWithLabel> TEMPLATE = template().create();
	public static final Field<ValueWithLabel> TEST_CASE_TYPE = testCaseType().create();
	/**
	 * Required even on this read schema, matching the creation schema.
	 */
	public static final Field<ContainerLink> TEST_SUITE = testSuite().required().create();
	public static final Field<String> TITLE = title().create();
	public static final Field<ValueWithLabel> TYPE = type().readOnly().create();
	/**
	 * Maps the updated_by identity onto the generic modifier field so it is read as the artifact's
	 * last editor; it is read-only, like UPDATED_ON.
	 */
	public static final Field<PersonHandle> UPDATED_BY = Fields.newPersonHandleField().mapsTo(ArtifactFields.MODIFIED_BY)
			.identity("updated_by").label("Updated By").readOnly().create();
	public static final Field<Date> UPDATED_ON = Fields.newDateTimeField().mapsTo(ArtifactFields.MODIFIED)
			.identity("updated_on").label("Updated On").readOnly().create();

	/**
	 * Injected by Guice and passed to the retriever on each defineSchema call; it is null if the
	 * class is built without the injector.
	 */
	@Inject
	private RestClient restClient;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope schemaScope) {
		// The inherited list is extended in place, so it must be mutable, and a new retriever is
		// created on each call with the current scope.
		List<Field<?>> fields = super.defineSchema(schemaScope);
		fields.addAll(new TestRailCustomFieldsRetriever(restClient, schemaScope).retrieveCustomFields());
		return fields;
	}

}
