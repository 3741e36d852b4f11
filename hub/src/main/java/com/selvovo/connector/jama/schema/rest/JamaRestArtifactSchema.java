/*
 * Supplies the regular artifact schema by delegating to JamaRestSchemaRetriever with creation mode
 * off, so the child item type field comes back read-only. defineSchema is marked blocking because
 * the retriever issues REST requests for item types before it returns.
 */
package com.selvovo.connector.jama.schema.rest;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import java.util.List;

import javax.inject.Inject;

public class JamaRestArtifactSchema extends DefineArtifactSchemaOperation {
	
	@Inject
	private ArtifactRepository repository;

	@Inject
	private RestClient client;
	
	@Inject 
	protected RepositoryStateProvider repositoryStateProvider;

	@Inject 
	protected AuthenticationStateProvider authStateProvider;

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// A new retriever is built on every call, so no field data is cached between schema
		// requests.
		return new JamaRestSchemaRetriever(client, repository, scope, repositoryStateProvider,false).retrieveFields();
	}
}
