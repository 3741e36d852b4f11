/*
 * Builds the schema offered when creating an artifact. It gets the full field list from
 * JamaRestSchemaRetriever in creation mode, then keeps only the fields accepted by
 * ExcludedFromCreationSchemaFieldsPredicate. The REST client, repository and repository state are
 * injected and handed straight to the retriever.
 */
package com.selvovo.connector.jama.schema.rest;

import com.google.common.collect.FluentIterable;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.jama.schema.ExcludedFromCreationSchemaFieldsPredicate;

import java.util.List;

import javax.inject.Inject;

public class JamaRestArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {
	@Inject
	private RestClient client;
	
	@Inject
	private ArtifactRepository repository;

	@Inject 
	protected RepositoryStateProvider repositoryStateProvider;

	@Inject 
	protected AuthenticationStateProvider authStateProvider;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		
		// Passing true keeps the child item type field writable and passes creation mode on to
		// custom field conversion.
		List<Field<?>> allFields = new JamaRestSchemaRetriever(client, repository, scope, repositoryStateProvider,true).retrieveFields();
		// Fields for which the predicate returns false are dropped, and the result is an immutable
		// Guava list.
		return FluentIterable.from(allFields).filter(new ExcludedFromCreationSchemaFieldsPredicate()).toList();
	}

}
