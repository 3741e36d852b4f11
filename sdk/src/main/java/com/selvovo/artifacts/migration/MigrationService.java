package com.selvovo.artifacts.migration;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;

/**
 * Brings entities that a connector made in an earlier form (older schemas, values the connector has since changed)
 * to its current form.
 */
public interface MigrationService {

	/**
	 * Each new*Migration call gives the migration of one entity. The caller checks
	 * isMigrationRequired before calling migrate.
	 */
	EntityMigration<ArtifactRepository> newRepositoryMigration(ArtifactRepository repository);

	/**
	 * Handles, scopes, search definitions and links are migrated in the context of the repository
	 * they belong to.
	 */
	EntityMigration<ArtifactHandle> newArtifactHandleMigration(ArtifactRepository repository, ArtifactHandle handle);

	EntityMigration<ArtifactSchemaScope> newArtifactSchemaScopeMigration(ArtifactRepository repository,
			ArtifactSchemaScope scope);

	EntityMigration<SearchDefinition> newSearchDefinitionMigration(ArtifactRepository repository,
			SearchType searchType, SearchDefinition searchDefinition);

	/**
	 * Link migrations also take the scope and the field that hold the link.
	 */
	EntityMigration<ArtifactLink> newArtifactLinkMigration(ArtifactRepository repository, ArtifactSchemaScope scope,
			Field<?> field, ArtifactLink link);

	EntityMigration<ContainerLink> newContainerLinkMigration(ArtifactRepository repository,
			ArtifactSchemaScope scope, Field<?> field, ContainerLink link);

	/**
	 * The artifact as it is in the other repository of the connector: its handles refer to that repository.
	 */
	Artifact migrateToRepository(Artifact artifact, ArtifactRepositoryHandle repositoryHandle);

	/**
	 * A builder of a handle to an artifact of the repository, with the given (possibly earlier) handle schema.
	 */
	ArtifactHandleBuilder newArtifactHandleBuilder(ArtifactRepository repository, Schema handleSchema);

	/**
	 * Like newArtifactHandleBuilder, these builders work with the given schema, which may be an
	 * earlier one.
	 */
	ArtifactLinkBuilder newArtifactLinkBuilder(Schema schema);

	ContainerLinkBuilder newContainerLinkBuilder(Schema schema);

	SearchDefinition newSearchDefinition(SearchType searchType, Schema schema);
}
