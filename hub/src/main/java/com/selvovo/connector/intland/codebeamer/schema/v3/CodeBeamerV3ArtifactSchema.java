/*
 * Supplies the v3 artifact read schema in the same way as the creation schema, but requests the
 * ARTIFACT_SCHEMA_V1_COMPAT type. It uses a retriever built on each call around the injected REST
 * client and repository state provider.
 */
package com.selvovo.connector.intland.codebeamer.schema.v3;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import java.util.List;

import javax.inject.Inject;

public class CodeBeamerV3ArtifactSchema extends DefineArtifactSchemaOperation {

	@Inject
	private RestClient restClient;
	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		return new CodeBeamerV3SchemaRetriever(restClient).retrieveFields(scope,
				CodeBeamerV3SchemaRetriever.CodeBeamerV3SchemaType.ARTIFACT_SCHEMA_V1_COMPAT, repositoryStateProvider);
	}

}
