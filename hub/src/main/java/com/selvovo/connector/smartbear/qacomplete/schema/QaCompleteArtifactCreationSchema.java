/*
 * Supplies the field schema used when creating an artifact. It builds it at call time through a
 * QaCompleteSchemaRetriever made from the injected REST client, the requested scope and the
 * repository state provider.
 */
package com.selvovo.connector.smartbear.qacomplete.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import java.util.List;

import javax.inject.Inject;

public class QaCompleteArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {
	@Inject
	private RestClient restClient;

	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(final ArtifactSchemaScope scope) {
		// Passing true is the only difference from QaCompleteArtifactSchema, which makes the same
		// call with false.
		return new QaCompleteSchemaRetriever(restClient, scope, repositoryStateProvider).retrieveFields(true);
	}

}
