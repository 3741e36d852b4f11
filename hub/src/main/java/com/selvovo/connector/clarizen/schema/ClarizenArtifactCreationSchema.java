/*
 * Builds the creation schema for an artifact. It starts from the inherited fields, adds an
 * ancestor-program link for every type except program, and appends the fields that the remote
 * metadata lists for the scope's type. The injected client is used only for that metadata lookup,
 * so it must be set before defineSchema runs.
 */
package com.selvovo.connector.clarizen.schema;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ClarizenArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	@Inject
	private RestClient client;

	public static final Field<ValueWithLabel> TYPE = ClarizenFieldBuilders.type()
			.readOnly().create();

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		List<Field<?>> staticFields = super.defineSchema(scope);

		if (ClarizenArtifactSchemaRetriever.needsAncestorProgramField(scope)) {
			staticFields.add(ClarizenArtifactSchemaRetriever.addAncestorProgramField(scope));
		}

		List<Field<?>> dynamicFields = ClarizenArtifactSchemaRetriever.retrieveFieldsForScope(client,
				ClarizenSchemaRetrievalType.CREATION_SCHEMA, scope);

		// The concatenation keeps the static fields ahead of the dynamic ones.
		return combine(staticFields, dynamicFields);
	}

	private ArrayList<Field<?>> combine(List<Field<?>> staticFields, List<Field<?>> dynamicFields) {
		return Lists.newArrayList(Iterables.concat(staticFields, dynamicFields));
	}

}
