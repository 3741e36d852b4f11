/*
 * Rewrites the container attributes stored on the route activity rows of one integration so that
 * they point at migrated container links. migrate(Integration, ProgressTracker) gives the generic
 * migrator a statement set scoped to that integration, plus a transformer. Rows arrive through
 * readEntry, which decodes the source and target attribute lists from paired small and large
 * columns. The private migrate looks up both collection partitions and asks the entity migration
 * service for new links, one attribute at a time; it returns empty when nothing changed.
 * populateUpdateStatement writes the lists back together with source and target hashes regenerated
 * from them.
 */
package com.selvovo.internal.hub.route.sql.migration;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.artifacts.containers.CollectionPartitionContainmentService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.migration.EntityMigrationService;
import com.selvovo.hub.migration.IntegrationMigratablePersistenceStore;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.route.RouteEndpointHashGenerator;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigrator;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorTransformer;
import com.selvovo.hub.sql.statement.DualColumnStringStorage;
import com.selvovo.hub.sql.stream.SqlPipelineFactory;
import com.selvovo.hub.transaction.TransactionalDataSource;
import com.selvovo.internal.hub.route.sql.SqlContainerAttributeSerializationService;
import com.selvovo.metrics.MetricsName;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SqlRouteActivityMigratablePersistenceStore extends SqlStorageServiceMigrator<SqlRouteActivityMigratorEntry>
		implements
			IntegrationMigratablePersistenceStore {

	/**
	 * Metrics name derived from this class, passed to the base migrator on each call of migrate.
	 */
	private final static MetricsName METRICS_BASE = MetricsName
			.name(SqlRouteActivityMigratablePersistenceStore.class);

	/**
	 * Reads and writes one string value kept across a small and a large column; used for both the
	 * source and the target attribute columns.
	 */
	private final DualColumnStringStorage dualColumnStringStorage;
	/**
	 * Hashes are generated from RouteSource and RouteTarget objects that carry the container
	 * attributes, so they are rebuilt every time attributes are written.
	 */
	private final RouteEndpointHashGenerator routeEndpointHashGenerator;
	private final SqlContainerAttributeSerializationService sqlContainerAttributeSerializationService;
	private final CollectionPartitionService collectionPartitionService;
	private final CollectionPartitionContainmentService collectionPartitionContainmentService;
	private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
	private final EntityMigrationService entityMigrationService;

	@Inject
	SqlRouteActivityMigratablePersistenceStore(final SqlOperationExecutor sqlExecutor,
			final TransactionalDataSource dataSource, final DualColumnStringStorage dualColumnStringStorage,
			final RouteEndpointHashGenerator routeEndpointHashGenerator,
			final SqlContainerAttributeSerializationService sqlContainerAttributeSerializationService,
			final CollectionPartitionService collectionPartitionService,
			final CollectionPartitionContainmentService collectionPartitionContainmentService,
			final ArtifactRepositoryRegistry artifactRepositoryRegsitry,
			final EntityMigrationService entityMigrationService, final SqlPipelineFactory sqlPipelineFactory) {
		// The executor, data source and pipeline factory go only to the base migrator; the
		// remaining collaborators are kept for transforming and writing entries.
		super(sqlExecutor, dataSource, sqlPipelineFactory);
		this.dualColumnStringStorage = dualColumnStringStorage;
		this.routeEndpointHashGenerator = routeEndpointHashGenerator;
		this.sqlContainerAttributeSerializationService = sqlContainerAttributeSerializationService;
		this.collectionPartitionService = collectionPartitionService;
		this.collectionPartitionContainmentService = collectionPartitionContainmentService;
		this.artifactRepositoryRegistry = artifactRepositoryRegsitry;
		this.entityMigrationService = entityMigrationService;
	}

	@Override
	public void migrate(final Integration integration, final ProgressTracker progressTracker) {
		// The statements are bound to this integration's id, so select and count only see its
		// ROUTE_ACTIVITY rows.
		final SqlRouteActivityMigrationStatements statements = new SqlRouteActivityMigrationStatements(
				integration.getId());

		// The anonymous transformer hands each entry to the private migrate below; its Optional
		// result is empty when neither endpoint's attributes changed.
		this.migrate(METRICS_BASE, progressTracker, statements,
				new SqlStorageServiceMigratorTransformer<SqlRouteActivityMigratorEntry>() {
					@Override
					protected Function<SqlRouteActivityMigratorEntry, Optional<SqlRouteActivityMigratorEntry>> transform() {
						return entry -> migrate(entry);
					}
				});
	}

	/**
	 * Builds a replacement entry when at least one endpoint's attributes changed. An endpoint
	 * whose partition is gone, or whose attributes all stay the same, keeps its original list.
	 * Example: the source partition was deleted, and the target list is [a, b] with only b getting
	 * a new link; the result keeps the id, the integration id, both partition ids and the original
	 * source list, and its target list is [a, b'].
	 */
	private Optional<SqlRouteActivityMigratorEntry> migrate(final SqlRouteActivityMigratorEntry entry) {
		// first attempt to retrieve the source collection partition
		// may not be present if deleted
		final Optional<CollectionPartition> sourcePartition = retrievePartitionSafely(
				entry.getSourcePartitionId());

		// first attempt to retrieve the target collection partition
		// may not be present if deleted
		final Optional<CollectionPartition> targetPartition = retrievePartitionSafely(
				entry.getTargetPartitionId());

		// migrate the container attributes for this source
		final Optional<List<ContainerAttribute>> migratedSources = sourcePartition
				.flatMap(cp -> migrateContainerAttributes(cp, entry.getSourceContainerAttributes()));

		// migrate the container attributes for this target
		final Optional<List<ContainerAttribute>> migratedTargets = targetPartition
				.flatMap(cp -> migrateContainerAttributes(cp, entry.getTargetContainerAttributes()));

		// if neither are present then there is nothing to migrate
		if (!migratedSources.isPresent() && !migratedTargets.isPresent()) {
			// Nothing changed on either endpoint, so no replacement entry is produced for this
			// row.
			return Optional.empty();
		}

		// with one, or the other, or both
		return Optional.of(new SqlRouteActivityMigratorEntry(entry.getId(), entry.getIntegrationId(),
				entry.getSourcePartitionId(), migratedSources.orElse(entry.getSourceContainerAttributes()),
				entry.getTargetPartitionId(), migratedTargets.orElse(entry.getTargetContainerAttributes())));
	}

	/**
	 * Only NotFoundException is turned into empty; any other exception from the partition service
	 * propagates out of the transform.
	 */
	private Optional<CollectionPartition> retrievePartitionSafely(final String collectionPartitionId) {
		try {
			return Optional.of(collectionPartitionService.retrieve(collectionPartitionId));
		} catch (final NotFoundException e) {
			return Optional.empty();
		}
	}

	/**
	 * @return empty if no changes were required.
	 */
	private Optional<List<ContainerAttribute>> migrateContainerAttributes(final CollectionPartition partition,
			final List<ContainerAttribute> attributes) {
		// The repository and containment are resolved once per partition and shared by every
		// attribute in the list.
		final ArtifactRepository repository = artifactRepositoryRegistry.retrieve(partition.getRepositoryHandle());
		final Containment containment = collectionPartitionContainmentService.getContainment(partition);

		// An AtomicBoolean is used as a mutable flag the lambda can set, because a captured local
		// must be effectively final.
		final AtomicBoolean wasMigrated = new AtomicBoolean();

		final List<ContainerAttribute> migratedAttributes = attributes.stream().map(attribute -> {
			// if migrated, mark flag, otherwise return the original
			final Optional<ContainerAttribute> migrated = migrateContainerAttribute(repository, partition, containment,
					attribute);
			if (migrated.isPresent()) {
				wasMigrated.set(true);
				return migrated.get();
			}
			return attribute;
		}).collect(Collectors.toList());

		// The full list is built even when nothing changed; only the flag decides the result.
		// Example: three attributes with none migrated gives empty, and an empty input list also
		// gives empty.
		return wasMigrated.get() ? Optional.of(migratedAttributes) : Optional.empty();
	}

	private Optional<ContainerAttribute> migrateContainerAttribute(final ArtifactRepository repository,
			final CollectionPartition partition, final Containment containment,
			final ContainerAttribute containerAttribute) {
		// An attribute whose field does not resolve within the partition's containment is left
		// unmigrated.
		final Optional<Field<ContainerLink>> field = containerAttribute.getField().resolveWithin(containment);

		// The entity migration service decides whether the link gets a new value; the rebuilt
		// attribute keeps the original unresolved field and only swaps the link.
		return field
				.flatMap(f -> entityMigrationService.migrateContainerLink(repository, partition, f,
						containerAttribute.getContainerLink()))
				.map(link -> new ContainerAttribute(containerAttribute.getField(), link));
	}

	/**
	 * Column indices follow the SELECT in SqlRouteActivityMigrationStatements: 1 is ID, 2 is
	 * INTEGRATION_ID, 3 and 6 are the partition ids, and 4/5 and 7/8 are the small and large
	 * attribute columns.
	 */
	@Override
	protected SqlRouteActivityMigratorEntry readEntry(final ResultSet resultSet) throws SQLException {
		final String id = resultSet.getString(1);
		final String integrationId = resultSet.getString(2);

		final String sourcePartitionId = resultSet.getString(3);
		final List<ContainerAttribute> sourceContainerAttributes = readContainerAttributes(resultSet, 4, 5);

		final String targetPartitionId = resultSet.getString(6);
		final List<ContainerAttribute> targetContainerAttributes = readContainerAttributes(resultSet, 7, 8);

		return new SqlRouteActivityMigratorEntry(id, integrationId, sourcePartitionId, sourceContainerAttributes,
				targetPartitionId, targetContainerAttributes);
	}

	private List<ContainerAttribute> readContainerAttributes(final ResultSet resultSet, final int stringIndex,
			final int clobIndex) throws SQLException {
		final String serialized = dualColumnStringStorage.getValue(resultSet, stringIndex, clobIndex);
		// A null stored value becomes an empty list; this matters because the entry constructor
		// rejects null lists.
		if (serialized == null) {
			return ImmutableList.of();
		}

		return sqlContainerAttributeSerializationService.deserialize(serialized);
	}

	/**
	 * Parameter positions 1 to 7 must match the placeholders of the UPDATE statement: source small
	 * and large attributes, source hash, target small and large attributes, target hash, then the
	 * row ID.
	 */
	@Override
	protected void populateUpdateStatement(PreparedStatement statement, SqlRouteActivityMigratorEntry entry)
			throws SQLException {
		// regenerate hash for the source route endpoint
		RouteSource source = new RouteSource(entry.getSourcePartitionId(), entry.getSourceContainerAttributes(),
				Schemas.schemaWithFields());
		// The hash input is the integration id plus an endpoint built from the possibly migrated
		// attributes, so the stored hash matches the attribute values written in the same update.
		String sourceHash = routeEndpointHashGenerator.generate(entry.getIntegrationId(), source);

		// regenerate hash for the target route endpoint
		RouteTarget target = new RouteTarget(entry.getTargetPartitionId(), entry.getTargetContainerAttributes(),
				Optional.empty(), Schemas.schemaWithFields());
		String targetHash = routeEndpointHashGenerator.generate(entry.getIntegrationId(), target);

		// set source attributes
		dualColumnStringStorage.setValue(statement, 1, 2,
				sqlContainerAttributeSerializationService.serialize(entry.getSourceContainerAttributes()));
		statement.setString(3, sourceHash);

		// set target attributes
		dualColumnStringStorage.setValue(statement, 4, 5,
				sqlContainerAttributeSerializationService.serialize(entry.getTargetContainerAttributes()));
		statement.setString(6, targetHash);

		// where id = id
		statement.setString(7, entry.getId());
	}
}
