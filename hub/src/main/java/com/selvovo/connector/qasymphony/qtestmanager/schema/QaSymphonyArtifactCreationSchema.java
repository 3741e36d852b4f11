/*
 * Builds the list of fields offered when creating an artifact in a given scope by handing the work
 * to QaSymphonySchemaRetriever.getCreationSchemaFields. Both collaborators are injected, so
 * defineSchema depends on injection having finished before it runs.
 */
package com.selvovo.connector.qasymphony.qtestmanager.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;

import java.util.List;

import javax.inject.Inject;

public class QaSymphonyArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {
	
	@Inject
	private ArtifactService service;

	@Inject
	ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// The scope state is read from the provider on every call rather than kept in a field.
		return QaSymphonySchemaRetriever.getCreationSchemaFields(scope, artifactSchemaScopeStateProvider.get(), service);
	}
}
