/*
 * Brings a stored collection partition up to date with its connector. It rebuilds the partition's
 * values as a search definition and asks the connector's migration service whether that definition
 * needs migrating. If it does, a fresh partition is built from the migrated definition; if not,
 * only the partition's options are refreshed. Both paths run the options migrator with a builder
 * strategy made for the partition's repository. migrate returns an empty Optional only when no
 * migration was required and refreshing options left the partition value-equal to the original, so
 * callers can treat empty as nothing to save.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.migration.EntityMigration;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionBuilder;
import com.selvovo.hub.migration.EntityOptionMigrator;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.ConnectorDiscoveryService;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class CollectionPartitionMigrationService {
	private final ConnectorDiscoveryService connectorDiscoveryService;
	private final Provider<ArtifactRepositoryRegistry> repositoryRegistry;
	private final CollectionPartitionBuilderStrategyFactory partitionBuilderStrategyFactory;
	private final EntityOptionMigrator optionMigrator;

	@Inject
	CollectionPartitionMigrationService(
			ConnectorDiscoveryService connectorDiscoveryService,
			Provider<ArtifactRepositoryRegistry> repositoryRegistry,
			CollectionPartitionBuilderStrategyFactory partitionBuilderStrategyFactory,
			EntityOptionMigrator optionMigrator) {
		this.connectorDiscoveryService = Preconditions.checkNotNull(connectorDiscoveryService);
		this.repositoryRegistry = Preconditions.checkNotNull(repositoryRegistry);
		this.partitionBuilderStrategyFactory = Preconditions.checkNotNull(partitionBuilderStrategyFactory);
		this.optionMigrator = Preconditions.checkNotNull(optionMigrator);
	}

	public Optional<CollectionPartition> migrate(CollectionPartition partition) {
		Preconditions.checkNotNull(partition);

		ArtifactRepository repository = repositoryRegistry.get().retrieve(partition.getRepositoryHandle());
		CollectionPartitionBuilderStrategy strategy = createCollectionPartitionBuilderStrategy(partition);
		MigrationService migrationService = getMigrationService(partition);
		// The original definition takes the connector's current search type and the partition's
		// stored values, so the migration compares what the partition holds against what the
		// connector now expects.
		SearchDefinition originalSearchDefinition = createOriginalSearchDefinition(strategy, migrationService,
				partition);

		EntityMigration<SearchDefinition> migration = migrationService.newSearchDefinitionMigration(repository,
				originalSearchDefinition.getSearchType(), originalSearchDefinition);
		// When a migration is required the result is always present, even if the migrated values
		// happen to match; only the no-migration path compares values.
		if (migration.isMigrationRequired()) {
			return Optional.of(performMigration(strategy, partition, migration));
		} else {
			return updateOptions(strategy, partition);
		}
	}

	private MigrationService getMigrationService(CollectionPartition partition) {
		ArtifactConnector connector = connectorDiscoveryService.getConnector(partition.getRepositoryHandle()
				.getConnectorKind());
		return connector.getMigrationService();
	}

	private Optional<CollectionPartition> updateOptions(CollectionPartitionBuilderStrategy strategy,
			CollectionPartition partition) {
		// The options migrator works on a copy, so the passed-in partition stays unchanged and can
		// be compared with the rebuilt one.
		CollectionPartitionBuilder partitionBuilder = partition.copy();
		optionMigrator.updateOptions(strategy, partitionBuilder);

		CollectionPartition migrated = partitionBuilder.create();
		// An empty result means the stored partition already carries current options, so nothing
		// needs saving.
		if (!migrated.valueEquals(partition)) {
			return Optional.of(migrated);
		}

		return Optional.empty();
	}

	private CollectionPartition performMigration(CollectionPartitionBuilderStrategy strategy,
			CollectionPartition originalPartition, EntityMigration<SearchDefinition> migration) {
		// The builder comes from the strategy rather than from a copy of the original, so only the
		// id carries over; every other value comes from the migrated search definition copied
		// below.
		CollectionPartitionBuilder partitionBuilder = strategy.newCollectionPartitionBuilder().id(
				originalPartition.getId());

		SearchDefinition migratedSearchDefinition = migration.migrate().getMigratedEntity();
		EntityAttributeCopier.from(migratedSearchDefinition).to(partitionBuilder).allTargetFields().copy();

		// Options are updated after the copy so they are computed from the migrated values instead
		// of being overwritten by them.
		optionMigrator.updateOptions(strategy, partitionBuilder);

		return partitionBuilder.create();
	}

	private SearchDefinition createOriginalSearchDefinition(CollectionPartitionBuilderStrategy strategy,
			MigrationService migrationService,
			CollectionPartition partition) {
		// The connector's own collection search definition supplies only the search type; the
		// partition's schema and values fill the new definition.
		SearchDefinition connectorSearchDefinition = strategy.findCollectionSearchDefinition();
		SearchDefinition originalSearchDefinition = migrationService.newSearchDefinition(
				connectorSearchDefinition.getSearchType(), partition.getSchema());
		EntityAttributeCopier.from(partition).to(originalSearchDefinition).allTargetFields().copy();

		return originalSearchDefinition;
	}

	private CollectionPartitionBuilderStrategy createCollectionPartitionBuilderStrategy(CollectionPartition partition) {
		return partitionBuilderStrategyFactory.create(partition.getRepositoryHandle());
	}
}
