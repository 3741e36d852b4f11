/*
 * Supplies the field list that describes an existing artifact in a scope by passing the scope, the
 * provider's current scope state and the injected artifact service to
 * QaSymphonySchemaRetriever.getSchemaFields.
 */
package com.selvovo.connector.qasymphony.qtestmanager.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;

import java.util.List;

import javax.inject.Inject;

public class QaSymphonyArtifactSchema extends DefineArtifactSchemaOperation {
	
	@Inject
	private ArtifactService service;
	
	@Inject
	ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;
	
	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// The state is fetched on each call, the same way as in the creation schema.
		return QaSymphonySchemaRetriever.getSchemaFields(scope, artifactSchemaScopeStateProvider.get(), service);
	}
}
