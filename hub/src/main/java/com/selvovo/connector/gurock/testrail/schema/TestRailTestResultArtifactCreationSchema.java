/*
 * Declares the fields offered when adding a test result, active only where
 * TestRailIsTestResultPredicate matches. A result must link to a test through the required TEST
 * field, and its status is writable, unlike the read-only status on the test schema. defineSchema
 * appends custom fields fetched through the injected REST client to the inherited list.
 */
package com.selvovo.connector.gurock.testrail.schema;

import static com.selvovo.connector.gurock.testrail.schema.TestRailFieldBuilders.*;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestResultPredicate;

import java.util.List;

@ConditionalOperation(TestRailIsTestResultPredicate.class)
public class TestRailTestResultArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	public static final Field<PersonHandle> ASSIGNED_TO = assignedTo().create();
	public static final Field<RichText> COMMENT = comment().create();
	public static final Field<String> DEFECTS = defects().create();
	public static final Field<Duration> ELAPSED = elapsed().create();
	public static final Field<ValueWithLabel> PROJECT = project().readOnly().create();
	public static final Field<ValueWithLabel> STATUS = testStatus().create();
	/**
	 * Required so every new result is tied to the test it records.
	 */
	public static final Field<ArtifactLink> TEST = test().required().create();
	public static final Field<ValueWithLabel> TYPE = type().readOnly().create();
	public static final Field<String> VERSION = version().create();

	@Inject
	private RestClient restClient;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope schemaScope) {
		// Adds to the superclass list in place, so that list must accept additions, and restClient
		// must have been injected before this runs.
		List<Field<?>> fields = super.defineSchema(schemaScope);
		fields.addAll(new TestRailCustomFieldsRetriever(restClient, schemaScope).retrieveCustomFields());
		return fields;
	}

}
