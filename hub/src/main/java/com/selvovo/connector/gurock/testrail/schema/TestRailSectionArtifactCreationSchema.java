/*
 * Declares the fields a user fills in when creating a section, and the annotation restricts the
 * operation to artifacts matched by TestRailIsSectionPredicate. The field constants are built once
 * from the shared TestRailFieldBuilders factories, while defineSchema extends the inherited schema
 * with a required test suite link.
 */
package com.selvovo.connector.gurock.testrail.schema;

import static com.selvovo.connector.gurock.testrail.schema.TestRailFieldBuilders.*;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsSectionPredicate;

import java.util.ArrayList;
import java.util.List;

@ConditionalOperation(TestRailIsSectionPredicate.class)
public class TestRailSectionArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	public static final Field<RichText> DESCRIPTION = description().create();
	public static final Field<String> NAME = name().create();
	public static final Field<ValueWithLabel> TYPE = type().readOnly().create();
	public static final Field<ValueWithLabel> PROJECT = project().readOnly().create();
	public static final Field<ContainerLink> PARENT = parentSection().create();

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope schemaScope) {
		// Copies the inherited fields into a new list, so the list returned by the superclass is
		// never modified here.
		List<Field<?>> fields = new ArrayList<>();
		fields.addAll(super.defineSchema(schemaScope));
		// The test suite field is built anew on each call and marked required, so a section cannot
		// be created without one.
		fields.add(testSuite().required().create());
		return fields;
	}

}
