/*
 * Supplies the artifact field list by building a schema retriever from the injected client,
 * repository state and artifact service. Each call builds a new retriever, and the scope argument
 * is ignored.
 */
package com.selvovo.connector.cherwell.servicemanagement.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import java.util.List;

import javax.inject.Inject;

public class ServiceManagementArtifactSchema extends DefineArtifactSchemaOperation {

	@Inject
	private RepositoryStateProvider repositoryStateProvider;
	@Inject
	private ArtifactService artifactService;
	@Inject
	private RestClient client;

	@Override
	protected List<Field<?>> defineSchema(final ArtifactSchemaScope scope) {
		return new ServiceManagementSchemaRetriever(client, repositoryStateProvider, artifactService).getFields();
	}

}
