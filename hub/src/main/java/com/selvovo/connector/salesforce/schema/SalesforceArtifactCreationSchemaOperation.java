/*
 * Builds the field schema offered when an artifact is created. It lists the type options for the
 * scope and looks up the comment type configured for the scope's entity. It then passes both, with
 * the REST client, to SalesforceSchemaGenerator.getArtifactFieldsOnCreation. The injected fields
 * must be set before defineSchema runs.
 */
package com.selvovo.connector.salesforce.schema;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import java.util.List;

import javax.inject.Inject;

public class SalesforceArtifactCreationSchemaOperation extends DefineArtifactCreationSchemaOperation {

	@Inject
	private RestClient client;

	@Inject
	private ArtifactRepository repository;

	@Inject
	private ArtifactService artifactService;

	@Inject
	private RepositoryStateProvider stateProvider;

	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		Options typeOptions = artifactService.listOptions(scope,
				scope.getSchema().getFieldChecked(ArtifactFields.TYPE));

		// Resolved per scope from the repository and its current state.
		SalesforceCommentType commentType = SalesforceCommentType.getConfiguredTypeForEntity(repository,
				stateProvider.get(), scope);

		return SalesforceSchemaGenerator.getArtifactFieldsOnCreation(scope, client, commentType, typeOptions);
	}

}
