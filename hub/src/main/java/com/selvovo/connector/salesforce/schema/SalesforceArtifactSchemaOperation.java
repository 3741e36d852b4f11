/*
 * Builds the full field schema of an artifact for a scope. It lists the type options and looks up
 * the comment type configured for the scope's entity. It then hands both, with the REST client, to
 * SalesforceSchemaGenerator.getArtifactFields. defineSchema is marked @Blocking and relies on the
 * injected fields being set first.
 */
package com.selvovo.connector.salesforce.schema;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import java.util.List;

import javax.inject.Inject;

public class SalesforceArtifactSchemaOperation extends DefineArtifactSchemaOperation {

	@Inject
	private RestClient client;

	@Inject
	private ArtifactRepository repository;

	@Inject
	private ArtifactService artifactService;

	@Inject
	private RepositoryStateProvider stateProvider;

	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		Options typeOptions = artifactService.listOptions(scope,
				scope.getSchema().getFieldChecked(ArtifactFields.TYPE));

		// Resolved per scope from the repository and its current state; the same lookup the
		// creation schema uses.
		SalesforceCommentType commentType = SalesforceCommentType.getConfiguredTypeForEntity(repository,
				stateProvider.get(), scope);

		return SalesforceSchemaGenerator.getArtifactFields(scope, client, commentType, typeOptions);
	}

}
