/*
 * Supplies the v3 artifact creation schema. On each call it builds a retriever around the injected
 * REST client and asks it for the CREATION_SCHEMA type in the given scope, passing the injected
 * repository state provider.
 */
package com.selvovo.connector.intland.codebeamer.schema.v3;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import java.util.List;

import javax.inject.Inject;

public class CodeBeamerV3ArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	@Inject
	private RestClient restClient;
	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		return new CodeBeamerV3SchemaRetriever(restClient).retrieveFields(scope,
				CodeBeamerV3SchemaRetriever.CodeBeamerV3SchemaType.CREATION_SCHEMA, repositoryStateProvider);
	}
}
