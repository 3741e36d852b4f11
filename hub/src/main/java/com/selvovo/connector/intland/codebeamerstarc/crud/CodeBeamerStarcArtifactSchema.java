/*
 * Supplies the artifact field schema by handing the injected rest client and repository state to
 * the shared version 3 schema retriever. It then asks that retriever for the artifact schema type
 * in the given scope.
 */
package com.selvovo.connector.intland.codebeamerstarc.crud;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.intland.codebeamer.schema.v3.CodeBeamerV3SchemaRetriever;

import java.util.List;

import javax.inject.Inject;

public class CodeBeamerStarcArtifactSchema extends DefineArtifactSchemaOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// A new retriever is created on each call, and no fields are cached in this class.
		return new CodeBeamerV3SchemaRetriever(restClient).retrieveFields(scope, CodeBeamerV3SchemaRetriever.CodeBeamerV3SchemaType.ARTIFACT_SCHEMA, repositoryStateProvider);
	}
}
