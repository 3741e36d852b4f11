/*
 * Defines the fields of an artifact in a given scope by querying the server through the injected
 * REST client. Unlike the creation schema, the retriever here is also given the injected
 * repository.
 */
package com.selvovo.connector.sparxsystems.procloudserver.schema;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;

import java.util.List;

import javax.inject.Inject;

public class ProCloudServerArtifactSchema extends DefineArtifactSchemaOperation {

	@Inject
	private ArtifactRepository repository;
	@Inject
	private RestClient restClient;

	/**
	 * A fresh retriever is built on each call, so no state is kept between scopes.
	 */
	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		return new ProCloudServerSchemaRetriever(scope, restClient).retrieveSchema(repository);
	}

}
