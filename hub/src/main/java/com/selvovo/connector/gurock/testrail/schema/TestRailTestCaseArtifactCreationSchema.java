/*
 * Declares the fields offered when creating a test case, active only where
 * TestRailIsTestCasePredicate matches. defineSchema takes the inherited field list and appends the
 * custom fields that TestRailCustomFieldsRetriever returns for the given scope, using the injected
 * REST client.
 */
package com.selvovo.connector.gurock.testrail.schema;

import static com.selvovo.connector.gurock.testrail.schema.TestRailFieldBuilders.*;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestCasePredicate;

import java.util.List;

@ConditionalOperation(TestRailIsTestCasePredicate.class)
public class TestRailTestCaseArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	public static final Field<Duration> ESTIMATE = estimate().create();
	public static final Field<ValueWithLabel> PRIORITY = priority().create();
	public static final Field<ValueWithLabel> PROJECT = project().readOnly().create();
	public static final Field<String> REFERENCES = references().create();
	public static final Field<ContainerLink> SECTION = section().create();
	public static final Field<ContainerLink> TEST_SUITE = testSuite().required().create();
	public static final Field<ValueWithLabel> TEMPLATE = template().create();
	public static final Field<ValueWithLabel> TEST_CASE_TYPE = testCaseType().create();
	public static final Field<String> TITLE = title().create();
	public static final Field<ValueWithLabel> TYPE = type().readOnly().create();

	/**
	 * Filled by Guice field injection, and defineSchema relies on it, so the operation has to be
	 * obtained through the injector rather than constructed directly.
	 */
	@Inject
	private RestClient restClient;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope schemaScope) {
		// Adds to the list from the superclass in place rather than copying it, so that list must
		// accept additions; custom fields end up after the built-in ones.
		List<Field<?>> fields = super.defineSchema(schemaScope);
		fields.addAll(new TestRailCustomFieldsRetriever(restClient, schemaScope).retrieveCustomFields());
		return fields;
	}

}
