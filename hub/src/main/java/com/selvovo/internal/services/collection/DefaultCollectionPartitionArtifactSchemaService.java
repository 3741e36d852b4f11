/*
 * Resolves the schemas that describe artifacts, test steps and worklogs in a collection partition.
 * Each public method finds the ArtifactService for the partition's repository handle and the
 * ArtifactSchemaScope from the builder strategy chosen for that handle, then asks the schema
 * computer or the artifact service for a schema. Artifact and artifact creation schemas then go
 * through filterFields, which drops read-only fields only for one SQL connector kind. Test step,
 * creation and worklog schemas come back as Optional and are empty when the service lacks the
 * needed capability, or, for test steps, when the artifact schema has no TestStep field. No state
 * is kept between calls, so the service and scope are looked up again on every call.
 */
package com.selvovo.internal.services.collection;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactServiceCapabilities;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.schema.ArtifactSchemaUnavailableException;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

/**
 * Default implementation of {@link CollectionPartitionSchemaService}.
 */
@Component
class DefaultCollectionPartitionArtifactSchemaService implements CollectionPartitionSchemaService {

	/**
	 * Compared by exact string equality with the connector's kind, and only services reporting
	 * this kind get read-only fields removed from artifact and artifact creation schemas.
	 */
	private static final String TASKTOP_SQL_CONNECTOR_KIND = "com.selvovo.connector.tasktop.sql";

	private final CollectionPartitionBuilderStrategyFactory partitionBuilderStrategyFactory;
	private final CollectionPartitionArtifactSchemaComputer collectionPartitionArtifactSchemaComputer;
	private final ArtifactServiceLocator serviceLocator;

	@Inject
	public DefaultCollectionPartitionArtifactSchemaService(
			CollectionPartitionBuilderStrategyFactory partitionBuilderStrategyFactory,
			CollectionPartitionArtifactSchemaComputer collectionPartitionArtifactSchemaComputer,
			ArtifactServiceLocator serviceLocator) {
		this.partitionBuilderStrategyFactory = partitionBuilderStrategyFactory;
		this.collectionPartitionArtifactSchemaComputer = collectionPartitionArtifactSchemaComputer;
		this.serviceLocator = serviceLocator;
	}

	/**
	 * 
	 * @see com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService#getArtifactSchema(com.selvovo.hub.collection.CollectionPartition)
	 */
	@Override
	public Schema getArtifactSchema(CollectionPartition collectionPartition) {
		// The null check runs first so a missing partition fails with a clear message before any
		// lookup. The schema comes from the schema computer, not straight from the artifact
		// service, and filtering is the last step.
		checkCollectionPartition(collectionPartition);
		ArtifactService artifactService = getArtifactService(collectionPartition);
		ArtifactSchemaScope artifactSchemaScope = getArtifactSchemaScope(collectionPartition);
		Schema schema = getSchema(collectionPartition, artifactService, artifactSchemaScope);
		return filterFields(artifactService, schema);
	}

	/**
	 * 
	 * @see com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService#getArtifactCreationSchema(com.selvovo.hub.collection.CollectionPartition)
	 */
	@Override
	public Optional<Schema> getArtifactCreationSchema(CollectionPartition collectionPartition) {
		checkCollectionPartition(collectionPartition);

		// The capability is checked against the partition's own scope, so a service that cannot
		// create artifacts yields an empty Optional without ever asking for a creation schema.
		if (getArtifactServiceCapabilities(collectionPartition).supportsCreateArtifact()) {
			ArtifactSchemaScope artifactSchemaScope = getArtifactSchemaScope(collectionPartition);
			ArtifactService artifactService = getArtifactService(collectionPartition);
			return Optional.of(filterFields(artifactService,
					artifactService.getArtifactCreationSchema(artifactSchemaScope)));
		} else {
			return Optional.empty();
		}
	}

	/**
	 * 
	 * @see com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService#getArtifactSchemaScope(com.selvovo.hub.collection.CollectionPartition)
	 */
	@Override
	public ArtifactSchemaScope getArtifactSchemaScope(CollectionPartition collectionPartition) {
		checkCollectionPartition(collectionPartition);
		// The builder strategy is chosen by the partition's repository handle, and that strategy
		// turns the partition into the scope that every other schema lookup in this class passes
		// on.
		return partitionBuilderStrategyFactory.create(collectionPartition.getRepositoryHandle())
				.createArtifactSchemaScope(collectionPartition);
	}

	public Optional<Schema> getTestStepSchema(CollectionPartition collectionPartition)
			throws ArtifactSchemaUnavailableException {
		checkCollectionPartition(collectionPartition);
		ArtifactService artifactService = getArtifactService(collectionPartition);
		ArtifactSchemaScope artifactSchemaScope = getArtifactSchemaScope(collectionPartition);
		// The test step check runs on this unfiltered schema from the computer, so read-only
		// filtering never hides a TestStep field from it.
		Schema artifactSchema = getSchema(collectionPartition, artifactService, artifactSchemaScope);
		return getTestStepSchema(artifactService, artifactSchemaScope, artifactSchema);
	}

	public Optional<Schema> getTestStepCreationSchema(CollectionPartition collectionPartition)
			throws ArtifactSchemaUnavailableException {
		checkCollectionPartition(collectionPartition);
		ArtifactService artifactService = getArtifactService(collectionPartition);
		ArtifactSchemaScope artifactSchemaScope = getArtifactSchemaScope(collectionPartition);
		// Unlike getTestStepSchema, this does not depend on the artifact schema and only checks
		// the create-test-steps capability.
		return getTestStepCreationSchema(collectionPartition, artifactService, artifactSchemaScope);
	}

	public Optional<Schema> getWorklogSchema(@NonNull CollectionPartition collectionPartition) {
		if (supportsWorklogs(collectionPartition)) {
			ArtifactService artifactService = getArtifactService(collectionPartition);
			ArtifactSchemaScope artifactSchemaScope = getArtifactSchemaScope(collectionPartition);
			return Optional.of(artifactService.getWorklogSchema(artifactSchemaScope));
		} else {
			return Optional.empty();
		}
	}

	public Optional<Schema> getWorklogCreationSchema(@NonNull CollectionPartition collectionPartition) {
		if (supportsWorklogs(collectionPartition)) {
			ArtifactService artifactService = getArtifactService(collectionPartition);
			ArtifactSchemaScope artifactSchemaScope = getArtifactSchemaScope(collectionPartition);
			return Optional.of(artifactService.getWorklogCreationSchema(artifactSchemaScope));
		} else {
			return Optional.empty();
		}
	}

	private boolean supportsWorklogs(CollectionPartition collectionPartition) {
		ArtifactService artifactService = getArtifactService(collectionPartition);
		ArtifactSchemaScope artifactSchemaScope = getArtifactSchemaScope(collectionPartition);
		// The worklog capability is read for the partition's scope, and both worklog schema
		// methods use it as their only gate.
		return artifactService.getArtifactServiceCapabilities(artifactSchemaScope).supportsWorklogSchema();
	}

	/**
	 * For any other connector kind the schema is returned unchanged.
	 */
	private Schema filterFields(ArtifactService artifactService, Schema artifactSchema) {
		if (isSqlConnectorKind(artifactService)) {
			return schemaWithoutReadOnlyFields(artifactSchema);
		}
		return artifactSchema;
	}

	private boolean isSqlConnectorKind(ArtifactService artifactService) {
		return artifactService.getConnector().getKind().equals(TASKTOP_SQL_CONNECTOR_KIND);
	}

	/**
	 * Builds a schema from the fields that are not read-only, together with their dependencies.
	 */
	private com.selvovo.artifacts.schema.Schema schemaWithoutReadOnlyFields(Schema artifactSchema) {
		// LinkedHashSet keeps the order of first insertion and drops duplicates. Writable fields A
		// and B that both depend on D give [D, A, B]: D is added once, before the first field that
		// needs it. A dependency is kept even when it is read-only itself.
		LinkedHashSet<Field<?>> fields = new LinkedHashSet<>();

		for (Field<?> field : FieldIterable.from(artifactSchema).filter(FieldPredicates.not(FieldPredicates.readOnly()))) {

			List<Field<?>> dependencies = field.dependencies();
			for (Field<?> dependency : dependencies) {
				fields.add(dependency);
			}
			fields.add(field);
		}

		// Copies in set order, so each dependency comes before the first writable field that
		// listed it.
		return Schemas.schemaWithFields(ImmutableList.copyOf(fields));
	}

	private ArtifactService getArtifactService(CollectionPartition collectionPartition) {
		// A partition without a repository handle fails here with NullPointerException before the
		// locator is asked.
		return serviceLocator.getArtifactService(checkNotNull(collectionPartition.getRepositoryHandle()));
	}

	/**
	 * Package-private. The creation-schema and test-step-creation paths use it to gate on create
	 * capabilities for the partition's scope.
	 */
	ArtifactServiceCapabilities getArtifactServiceCapabilities(CollectionPartition collectionPartition) {
		ArtifactSchemaScope artifactSchemaScope = getArtifactSchemaScope(collectionPartition);
		return getArtifactService(collectionPartition).getArtifactServiceCapabilities(artifactSchemaScope);
	}

	private void checkCollectionPartition(CollectionPartition collectionPartition) {
		checkNotNull(collectionPartition, "Must provide a collectionPartition");
	}

	private Schema getSchema(CollectionPartition collectionPartition, ArtifactService artifactService,
			ArtifactSchemaScope artifactSchemaScope) {
		// The computer gets the scope, the partition and the service already resolved for this
		// partition, so it does not look them up again.
		return collectionPartitionArtifactSchemaComputer.getArtifactSchema(artifactSchemaScope, collectionPartition,
				artifactService);
	}

	/**
	 * Return the test step schema if the artifact schema contains a test step field.
	 */
	private Optional<Schema> getTestStepSchema(ArtifactService artifactService, ArtifactSchemaScope artifactSchemaScope,
			Schema artifactSchema) {
		// Only the schema's direct fields are checked for the TestStep type, and an empty field
		// list gives an empty Optional.
		if (artifactSchema.getFields().stream().anyMatch(FieldPredicates.ofType(TestStep.class))) {
			return Optional.of(artifactService.getTestStepSchema(artifactSchemaScope));
		} else {
			return Optional.empty();
		}
	}

	private Optional<Schema> getTestStepCreationSchema(CollectionPartition collectionPartition,
			ArtifactService artifactService, ArtifactSchemaScope artifactSchemaScope) {
		if (getArtifactServiceCapabilities(collectionPartition).supportsCreateTestSteps()) {
			// directly leverage the artifact service to obtain the creation schema
			return Optional.of(artifactService.newTestStepBuilder(artifactSchemaScope).getSchema());
		} else {
			// Returned when the service cannot create test steps for this scope, so no builder is
			// made just to read its schema.
			return Optional.empty();
		}
	}

	/**
	 * @see com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService#canGetArtifactSchemaWithoutArtifactRetrieval(com.selvovo.hub.collection.CollectionPartition)
	 */
	@Override
	public boolean canGetArtifactSchemaWithoutArtifactRetrieval(CollectionPartition collectionPartition) {
		// No explicit null check is needed because getArtifactSchemaScope runs first as an
		// argument and rejects a null partition.
		return collectionPartitionArtifactSchemaComputer.canGetArtifactSchemaWithoutRetrieve(
				getArtifactSchemaScope(collectionPartition), collectionPartition, getArtifactService(collectionPartition));
	}
}
