package com.selvovo.artifacts.spi;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.migration.EntityMigration;
import com.selvovo.artifacts.migration.MigrationResult;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.RepositoryRuntime.CallContext;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.artifacts.spi.migration.MigrationServiceOperationBinder;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Migrates the entities of a connector: an entity needs migration when its schema is the legacy schema the
 * connector names or differs from the current one, or when the connector binds a migration for entities of its
 * kind that have no schema of the connector's own (links). Values are carried over by field identity, then the
 * connector's migration operation (if any) completes the new entity.
 */
final class DefaultMigrationService implements MigrationService {

	private final AbstractArtifactConnector connector;

	private final Supplier<Bindings> bindings;

	private final Supplier<Injector> legacyInjector;

	DefaultMigrationService(AbstractArtifactConnector connector) {
		this.connector = connector;
		// Memoized, so connector.bindMigrations runs once, on first use rather than at
		// construction.
		this.bindings = Suppliers.memoize(() -> {
			Bindings result = new Bindings();
			connector.bindMigrations(result);
			return result;
		});
		// Created lazily and once. It binds ArtifactConnector to this connector so legacy schema
		// operations can inject it.
		this.legacyInjector = Suppliers
				.memoize(() -> Guice.createInjector(binder -> binder.bind(ArtifactConnector.class).toInstance(connector)));
	}

	@Override
	public EntityMigration<ArtifactRepository> newRepositoryMigration(ArtifactRepository repository) {
		Class<? extends MigrateEntityOperation<ArtifactRepository>> operation = bindings.get().repository;
		// Repositories have no legacy schema binding, so only a schema differing from the current
		// one requires migration.
		boolean required = !repository.getSchema().equals(connector.getRepositorySchema());
		return new Migration<>(required, () -> {
			// Values are copied first and the migration operation runs last, so it sees the copied
			// values and can overwrite them.
			ArtifactRepositoryBuilder builder = ArtifactRepository.builder(connector);
			DefaultArtifactService.copyByIdentity(repository, builder);
			builder.authenticationSettings(repository.getAuthenticationSettings());
			migrate(repository, operation, repository, builder);
			return builder.create();
		});
	}

	@Override
	public EntityMigration<ArtifactHandle> newArtifactHandleMigration(ArtifactRepository repository,
			ArtifactHandle handle) {
		Bindings bound = bindings.get();
		// Migration is required when the schema differs from the current one or equals the legacy
		// schema the connector names. Each check builds a new instance of the legacy operation.
		boolean required = !handle.getSchema().equals(connector.getArtifactHandleSchema())
				|| (bound.legacyHandleSchema != null
						&& handle.getSchema().equals(legacyInjector.get().getInstance(bound.legacyHandleSchema).execute()));
		return new Migration<>(required, () -> {
			ArtifactHandleBuilder builder = ArtifactHandle.builder(connector, repository);
			DefaultArtifactService.copyByIdentity(handle, builder);
			migrate(repository, bound.handle, handle, builder);
			return builder.create();
		});
	}

	@Override
	public EntityMigration<ArtifactSchemaScope> newArtifactSchemaScopeMigration(ArtifactRepository repository,
			ArtifactSchemaScope scope) {
		Bindings bound = bindings.get();
		// The current scope is filled in place and returned itself, not rebuilt.
		ArtifactSchemaScope current = connector.getArtifactService(repository).getArtifactSchemaScope();
		boolean required = !scope.getSchema().equals(current.getSchema()) || (bound.legacyScopeSchema != null
				&& scope.getSchema().equals(legacyInjector.get().getInstance(bound.legacyScopeSchema).execute()));
		return new Migration<>(required, () -> {
			DefaultArtifactService.copyByIdentity(scope, current);
			migrate(repository, bound.scope, scope, current);
			return current;
		});
	}

	@Override
	public EntityMigration<SearchDefinition> newSearchDefinitionMigration(ArtifactRepository repository,
			SearchType searchType, SearchDefinition searchDefinition) {
		Bindings bound = bindings.get();
		SearchDefinition current = connector.getArtifactService(repository).getSearchDefinition(searchType);
		// Keyed by search type id. This is null when no migration is bound for this type, and then
		// only the schema comparison counts.
		Class<? extends DefineSearchDefinitionOperation> legacy = bound.legacySearchDefinitions.get(searchType.getId());
		boolean required = !searchDefinition.getSchema().equals(current.getSchema()) || (legacy != null
				&& searchDefinition.getSchema().equals(legacyInjector.get().getInstance(legacy).execute(searchType)));
		return new Migration<>(required, () -> {
			DefaultArtifactService.copyByIdentity(searchDefinition, current);
			// The operation may be null for this type, in which case values are only copied by
			// identity.
			migrate(repository, bound.searchDefinitions.get(searchType.getId()), searchDefinition, current);
			return current;
		});
	}

	@Override
	public EntityMigration<ArtifactLink> newArtifactLinkMigration(ArtifactRepository repository,
			ArtifactSchemaScope scope, Field<?> field, ArtifactLink link) {
		Class<? extends MigrateEntityOperation<ArtifactLink>> operation = bindings.get().artifactLink;
		// Links have no schema of the connector's to compare, so migration is required exactly
		// when an operation is bound.
		return new Migration<>(operation != null, () -> {
			// The builder starts from the old link's values, so the operation only needs to change
			// what differs.
			ArtifactLinkBuilder builder = new ArtifactLinkBuilder(link);
			migrate(repository, operation, link, builder);
			return builder.create();
		});
	}

	@Override
	public EntityMigration<ContainerLink> newContainerLinkMigration(ArtifactRepository repository,
			ArtifactSchemaScope scope, Field<?> field, ContainerLink link) {
		Class<? extends MigrateEntityOperation<ContainerLink>> operation = bindings.get().containerLink;
		return new Migration<>(operation != null, () -> {
			ContainerLinkBuilder builder = new ContainerLinkBuilder(link);
			migrate(repository, operation, link, builder);
			return builder.create();
		});
	}

	@Override
	public Artifact migrateToRepository(Artifact artifact, ArtifactRepositoryHandle repositoryHandle) {
		// The working copy keeps the artifact's own schema but takes the connector's current
		// handle schema.
		ArtifactWorkingCopy workingCopy = new ArtifactWorkingCopy(artifact.getSchema(),
				connector.getArtifactHandleSchema(), repositoryHandle);
		DefaultArtifactService.copyByIdentity(artifact, workingCopy);
		return workingCopy.toArtifact();
	}

	@Override
	public ArtifactHandleBuilder newArtifactHandleBuilder(ArtifactRepository repository, Schema handleSchema) {
		return new ArtifactHandleBuilder(handleSchema, repository.toHandle());
	}

	@Override
	public ArtifactLinkBuilder newArtifactLinkBuilder(Schema schema) {
		return new ArtifactLinkBuilder(schema) {
		};
	}

	@Override
	public ContainerLinkBuilder newContainerLinkBuilder(Schema schema) {
		return new ContainerLinkBuilder(schema);
	}

	@Override
	public SearchDefinition newSearchDefinition(SearchType searchType, Schema schema) {
		return new SearchDefinition(searchType, schema);
	}

	/**
	 * A null operation class leaves the entity with just the values copied by identity.
	 */
	private <T> void migrate(ArtifactRepository repository,
			@Nullable Class<? extends MigrateEntityOperation<T>> operationClass, T oldEntity,
			MutableEntity migratedEntity) {
		if (operationClass == null) {
			return;
		}
		RepositoryRuntime runtime = connector.runtime(repository);
		// The call context carries no repository or scope; the operation gets only the old and the
		// migrated entity.
		runtime.create(operationClass, new CallContext(null, null, null)).execute(oldEntity, migratedEntity);
	}

	/**
	 * The required flag is fixed at creation. migrate() does not check it, and each call runs the
	 * supplier again.
	 */
	private static final class Migration<T> implements EntityMigration<T> {

		private final boolean required;

		private final java.util.function.Supplier<T> migration;

		Migration(boolean required, java.util.function.Supplier<T> migration) {
			this.required = required;
			this.migration = migration;
		}

		@Override
		public boolean isMigrationRequired() {
			return required;
		}

		@Override
		public MigrationResult<T> migrate() {
			return new MigrationResult<>(migration.get());
		}
	}

	/**
	 * Filled once by connector.bindMigrations. Binding the same kind again replaces the earlier
	 * class.
	 */
	private static final class Bindings implements MigrationServiceOperationBinder {

		@Nullable
		Class<? extends MigrateEntityOperation<ArtifactRepository>> repository;

		@Nullable
		Class<? extends MigrateEntityOperation<ArtifactHandle>> handle;

		@Nullable
		Class<? extends DefineArtifactHandleSchemaOperation> legacyHandleSchema;

		@Nullable
		Class<? extends MigrateEntityOperation<ArtifactSchemaScope>> scope;

		@Nullable
		Class<? extends DefineArtifactSchemaScopeOperation> legacyScopeSchema;

		final Map<String, Class<? extends MigrateEntityOperation<SearchDefinition>>> searchDefinitions = new HashMap<>();

		final Map<String, Class<? extends DefineSearchDefinitionOperation>> legacySearchDefinitions = new HashMap<>();

		@Nullable
		Class<? extends MigrateEntityOperation<ArtifactLink>> artifactLink;

		@Nullable
		Class<? extends MigrateEntityOperation<ContainerLink>> containerLink;

		@Override
		public void bindMigrateArtifactRepositoryTo(
				Class<? extends MigrateEntityOperation<ArtifactRepository>> operation) {
			repository = operation;
		}

		@Override
		public void bindMigrateArtifactHandleTo(Class<? extends MigrateEntityOperation<ArtifactHandle>> operation,
				Class<? extends DefineArtifactHandleSchemaOperation> legacySchema) {
			handle = operation;
			legacyHandleSchema = legacySchema;
		}

		@Override
		public void bindMigrateArtifactSchemaScopeTo(
				Class<? extends MigrateEntityOperation<ArtifactSchemaScope>> operation,
				Class<? extends DefineArtifactSchemaScopeOperation> legacySchema) {
			scope = operation;
			legacyScopeSchema = legacySchema;
		}

		@Override
		public void bindMigrateSearchDefinitionTo(SearchType searchType,
				Class<? extends MigrateEntityOperation<SearchDefinition>> operation,
				Class<? extends DefineSearchDefinitionOperation> legacySchema) {
			// Both maps are keyed by the same search type id. Binding a type again replaces both
			// entries.
			searchDefinitions.put(searchType.getId(), operation);
			legacySearchDefinitions.put(searchType.getId(), legacySchema);
		}

		@Override
		public void bindMigrateArtifactLinkTo(Class<? extends MigrateEntityOperation<ArtifactLink>> operation) {
			artifactLink = operation;
		}

		@Override
		public void bindMigrateContainerLinkTo(Class<? extends MigrateEntityOperation<ContainerLink>> operation) {
			containerLink = operation;
		}
	}
}
