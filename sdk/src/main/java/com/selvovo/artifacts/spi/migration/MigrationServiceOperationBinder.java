package com.selvovo.artifacts.spi.migration;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;

/**
 * Receives, from the connector, the operations that migrate each kind of saved entity, and for handles, schema
 * scopes and search definitions the operation defining the legacy schema the old entities were saved with;
 * implemented by the runtime.
 */
public interface MigrationServiceOperationBinder {

	/**
	 * No legacy schema is given for repositories and links, unlike handles, schema scopes and
	 * search definitions.
	 */
	void bindMigrateArtifactRepositoryTo(Class<? extends MigrateEntityOperation<ArtifactRepository>> operation);

	/**
	 * legacySchema defines the schema the old handles were saved with.
	 */
	void bindMigrateArtifactHandleTo(Class<? extends MigrateEntityOperation<ArtifactHandle>> operation,
			Class<? extends DefineArtifactHandleSchemaOperation> legacySchema);

	void bindMigrateArtifactSchemaScopeTo(Class<? extends MigrateEntityOperation<ArtifactSchemaScope>> operation,
			Class<? extends DefineArtifactSchemaScopeOperation> legacySchema);

	/**
	 * Bound per search type, so each type of search definition can be migrated in its own way,
	 * with its own legacy schema.
	 */
	void bindMigrateSearchDefinitionTo(SearchType searchType,
			Class<? extends MigrateEntityOperation<SearchDefinition>> operation,
			Class<? extends DefineSearchDefinitionOperation> legacySchema);

	void bindMigrateArtifactLinkTo(Class<? extends MigrateEntityOperation<ArtifactLink>> operation);

	void bindMigrateContainerLinkTo(Class<? extends MigrateEntityOperation<ContainerLink>> operation);
}
