/*
 * Supplies the full schema of an entity for a given scope by passing the injected REST client,
 * repository state provider and artifact service to HpNgaSchemaRetriever. The retriever's list is
 * returned as it is, without the writeable filter that the creation schema applies.
 */
package com.selvovo.connector.hp.nga.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import java.util.List;

import javax.inject.Inject;

public class HpNgaArtifactSchema extends DefineArtifactSchemaOperation {

	@Inject
	private RestClient client;

	@Inject
	private RepositoryStateProvider stateProvider;

	@Inject
	private ArtifactService artifactService;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		//Get the complete schema of an entity
		List<Field<?>> complete = HpNgaSchemaRetriever.getSchemaFields(client, scope, stateProvider, artifactService);

		return complete;
	}

}
