/*
 * Supplies the field list for creating an artifact. It builds a schema retriever from the injected
 * REST client, repository state and artifact service, then asks it for creation fields. A new
 * retriever is built on each call, and the scope argument is not used.
 */
package com.selvovo.connector.cherwell.servicemanagement.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import java.util.List;

import javax.inject.Inject;

public class ServiceManagementArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	@Inject
	private RepositoryStateProvider repositoryStateProvider;
	@Inject
	private ArtifactService artifactService;
	@Inject
	private RestClient client;

	@Override
	protected List<Field<?>> defineSchema(final ArtifactSchemaScope scope) {
		return new ServiceManagementSchemaRetriever(client, repositoryStateProvider, artifactService).getFieldsForCreation();
	}
}
