/*
 * Supplies the field schema for existing artifacts. It builds the schema at call time through a
 * QaCompleteSchemaRetriever made from the injected REST client, the given scope and the repository
 * state provider.
 */
package com.selvovo.connector.smartbear.qacomplete.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import java.util.List;

import javax.inject.Inject;

public class QaCompleteArtifactSchema extends DefineArtifactSchemaOperation {
	@Inject
	private RestClient restClient;

	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(final ArtifactSchemaScope scope) {
		// The false flag is the only difference from QaCompleteArtifactCreationSchema, which
		// passes true; every other input to the retriever is the same.
		return new QaCompleteSchemaRetriever(restClient, scope, repositoryStateProvider).retrieveFields(false);
	}

}
