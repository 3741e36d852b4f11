/*
 * Carries out artifact operations for a collection partition: visiting its artifacts, making
 * working copies and builders, listing field options, testing membership, finding the partitions
 * an artifact belongs to, and retrieving artifacts with chosen fields. Most calls take the
 * partition's repository handle, use it to find the ArtifactService and the builder strategy, get
 * the schema scope from the partition schema service, and then hand off to a helper. inPartition
 * decides membership. It rejects any artifact from another repository, then compares partition
 * attributes with the entity's attributes. When a partial artifact lacks the partition fields, it
 * first retrieves an artifact that holds only those fields. getPartition walks an integration's
 * collections down to their partitions and keeps those for which inPartition holds.
 */
package com.selvovo.internal.services.collection;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactServiceCapabilities;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ExecutionConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.artifacts.types.testmanagement.TestStepBuilder;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionBuilder;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.collection.artifacts.CollectionArtifactFactory;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.configuration.ConfigurationService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.services.collection.CollectionPredicates;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Keeps no mutable state, only injected collaborators, so each call resolves its service, scope
 * and strategy again.
 */
@Component
public class DefaultCollectionPartitionArtifactService implements CollectionPartitionArtifactService {
	private final ArtifactServiceLocator artifactServiceLocator;
	private final CollectionPartitionBuilderStrategyFactory partitionBuilderStrategyFactory;
	private final CollectionPartitionService collectionPartitionService;
	private final CollectionPartitionArtifactVisitor collectionPartitionArtifactVisitor;
	private final CollectionPartitionSchemaService partitionSchemaService;
	private final CollectionPartitionListOptionsProvider optionsProvider;
	private final IntegrationCollectionPartitionArtifactProvider integrationCollectionPartitionArtifactProvider;
	private final ArtifactSchemaPartitionFieldProvider artifactSchemaPartitionFieldProvider;
	private final CollectionPredicates collectionPredicates;
	private final ArtifactProvider artifactProvider;
	private final RepositoryCollectionService repositoryCollectionService;
	private final WorklogBuilderFactory worklogBuilderFactory;
	private final CollectionArtifactFactory collectionArtifactFactory;

	@Inject
	public DefaultCollectionPartitionArtifactService(ArtifactServiceLocator artifactServiceLocator,
			CollectionPartitionBuilderStrategyFactory partitionBuilderStrategyFactory,
			CollectionPartitionService collectionPartitionService,
			CollectionPartitionArtifactVisitor collectionPartitionArtifactVisitor,
			CollectionPartitionSchemaService partitionSchemaService,
			CollectionPartitionListOptionsProvider optionsProvider,
			IntegrationCollectionPartitionArtifactProvider integrationCollectionPartitionArtifactProvider,
			ArtifactSchemaPartitionFieldProvider artifactSchemaPartitionFieldProvider,
			ArtifactProvider artifactProvider,
			CollectionPredicates collectionPredicates,
			RepositoryCollectionService collectionService,
			WorklogBuilderFactory worklogBuilderFactory,
			CollectionArtifactFactory collectionArtifactFactory) {
		this.artifactServiceLocator = artifactServiceLocator;
		this.partitionBuilderStrategyFactory = partitionBuilderStrategyFactory;
		this.collectionPartitionService = collectionPartitionService;
		this.collectionPartitionArtifactVisitor = collectionPartitionArtifactVisitor;
		this.partitionSchemaService = partitionSchemaService;
		this.optionsProvider = optionsProvider;
		this.integrationCollectionPartitionArtifactProvider = integrationCollectionPartitionArtifactProvider;
		this.artifactSchemaPartitionFieldProvider = artifactSchemaPartitionFieldProvider;
		this.artifactProvider = artifactProvider;
		this.collectionPredicates = collectionPredicates;
		this.repositoryCollectionService = collectionService;
		this.worklogBuilderFactory = worklogBuilderFactory;
		this.collectionArtifactFactory = collectionArtifactFactory;
	}

	/**
	 * Integration, partition and visitor are checked in that order, each failing with its own
	 * message. An ExecutionConnectorException from the visitor helper propagates unchanged.
	 */
	public void visitArtifacts(Integration integration, CollectionPartition collectionPartition,
			PartialArtifactVisitor visitor) throws ExecutionConnectorException {
		Preconditions.checkNotNull(integration, "Must provide integration");
		checkCollectionPartition(collectionPartition);
		checkVisitor(visitor);

		ArtifactService artifactService = getArtifactService(collectionPartition);
		collectionPartitionArtifactVisitor.visitArtifacts(integration, collectionPartition, artifactService, visitor);
	}

	/**
	 * @see CollectionPartitionArtifactService#getArtifactServiceCapabilities(CollectionPartition)
	 */
	@Override
	public ArtifactServiceCapabilities getArtifactServiceCapabilities(CollectionPartition collectionPartition) {
		// There is no null check here, but the schema service rejects a null partition while
		// building the scope, before the locator is reached.
		ArtifactSchemaScope artifactSchemaScope = partitionSchemaService.getArtifactSchemaScope(collectionPartition);
		return getArtifactService(collectionPartition).getArtifactServiceCapabilities(artifactSchemaScope);
	}

	/**
	 * @see CollectionPartitionArtifactService#newArtifactWorkingCopy(CollectionPartition)
	 */
	@Override
	public ArtifactWorkingCopy newArtifactWorkingCopy(CollectionPartition collectionPartition) {
		checkCollectionPartition(collectionPartition);
		// The builder strategy for the partition's repository creates the working copy, so the
		// copy follows that repository's way of building partitions.
		return createCollectionPartitionBuilderStrategy(collectionPartition).newArtifactWorkingCopy(collectionPartition);
	}

	private TestStepBuilder newTestStepBuilder(CollectionPartition collectionPartition) {
		return createCollectionPartitionBuilderStrategy(collectionPartition).newTestStepBuilder(collectionPartition);
	}

	private WorklogBuilder newWorklogBuilder(CollectionPartition collectionPartition) {
		// Worklog builders come from their own factory, not from the partition builder strategy
		// used for artifacts and test steps.
		return worklogBuilderFactory.newWorklogBuilder(collectionPartition);
	}

	/**
	 * Package-private. It passes the repository handle to the factory without a null check, unlike
	 * getArtifactService.
	 */
	CollectionPartitionBuilderStrategy createCollectionPartitionBuilderStrategy(CollectionPartition collectionPartition) {
		ArtifactRepositoryHandle repositoryHandle = collectionPartition.getRepositoryHandle();
		return partitionBuilderStrategyFactory.create(repositoryHandle);
	}

	public Options listArtifactOptions(CollectionPartition collectionPartition, Field<?> field) {
		checkCollectionPartition(collectionPartition);
		checkFieldWithOptions(field);
		// The options provider receives a working copy only when the service can create artifacts,
		// and an empty Optional otherwise.
		Optional<ArtifactWorkingCopy> artifactWorkingCopy = Optional.empty();
		if (getArtifactServiceCapabilities(collectionPartition).supportsCreateArtifact()) {
			artifactWorkingCopy = Optional.of(newArtifactWorkingCopy(collectionPartition));
		}
		return optionsProvider.listArtifactOptions(collectionPartition, field, artifactWorkingCopy);
	}

	public Options listTestStepOptions(CollectionPartition collectionPartition, Field<?> field) {
		checkCollectionPartition(collectionPartition);
		checkFieldWithOptions(field);
		Optional<TestStepBuilder> testStepBuilder = Optional.empty();
		// Same pattern as artifacts: the test step builder is made only when the service supports
		// creating test steps.
		if (getArtifactServiceCapabilities(collectionPartition).supportsCreateTestSteps()) {
			testStepBuilder = Optional.of(newTestStepBuilder(collectionPartition));
		}
		return optionsProvider.listTestStepOptions(collectionPartition, field, testStepBuilder);
	}

	public Options listWorklogOptions(CollectionPartition collectionPartition, Field<?> field) {
		checkCollectionPartition(collectionPartition);
		checkFieldWithOptions(field);
		// Unlike the other two option methods, an unsupported worklog schema returns an empty
		// Options without calling the options provider.
		if (getArtifactServiceCapabilities(collectionPartition).supportsWorklogSchema()) {
			Optional<WorklogBuilder> worklogBuilder = Optional.of(newWorklogBuilder(collectionPartition));
			return optionsProvider.listWorklogOptions(collectionPartition, field, worklogBuilder);
		} else {
			return Options.create();
		}

	}

	private ArtifactService getArtifactService(CollectionPartition collectionPartition) {
		// A partition with no repository handle fails here with NullPointerException.
		ArtifactRepositoryHandle repositoryHandle = checkNotNull(collectionPartition.getRepositoryHandle());
		return artifactServiceLocator.getArtifactService(repositoryHandle);
	}

	/**
	 * @see com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService#inPartition(com.selvovo.hub.collection.CollectionPartition,
	 *      com.selvovo.artifacts.PartialArtifact)
	 */
	@Override
	public boolean inPartition(CollectionPartition partition, PartialArtifact partialArtifact) {
		checkCollectionPartition(partition);
		checkArtifact(partialArtifact);

		// Artifacts from another repository are never members, and no predicate or retrieval runs
		// for them.
		if (!partition.getRepositoryHandle().equals(partialArtifact.getRepositoryHandle())) {
			return false;
		}

		// Fast path. If the partial artifact already carries fields matching the partition fields,
		// or is a full artifact, its attributes are compared directly with no retrieval.
		if (collectionPredicates.partitionFieldsMatchEntityFields().test(partition, partialArtifact)
				|| partialArtifact.isArtifact()) {
			return collectionPredicates.partitionAttributesMatchEntityAttributes().test(partition,
					partialArtifact);
		}

		// Try a full retrieval, or fail...
		try {
			// The repository check above meets the same-repository precondition of the retrieval,
			// which fetches only the partition fields needed for the comparison.
			Artifact fullArtifact = retrieveArtifactOnlyIncludingPartitionFields(partialArtifact.toHandle(), partition);
			return collectionPredicates.partitionAttributesMatchEntityAttributes().test(partition, fullArtifact);
		} catch (ArtifactNotFoundException e) {
			return false;
		}
	}


	@Override
	public boolean inPartition(CollectionPartition partition, StoredArtifact storedArtifact) {
		checkCollectionPartition(partition);
		checkNotNull(storedArtifact, "Must provide a storedArtifact");

		// A stored artifact already holds its entity, so membership never needs a retrieval, only
		// the repository check and the attribute comparison.
		if (!partition.getRepositoryHandle().equals(storedArtifact.getHandle().getRepositoryHandle())) {
			return false;
		}

		return collectionPredicates.partitionAttributesMatchEntityAttributes().test(partition,
				storedArtifact.getEntity());
	}

	public List<Field<?>> getPartitionFields(Artifact artifact) {
		checkArtifact(artifact);
		// A fresh partition builder for the artifact's repository supplies the partition schema.
		// Each of its fields is mapped to the artifact's equivalent field, and the list keeps the
		// builder schema's field order.
		CollectionPartitionBuilder partitionBuilder = collectionPartitionService
				.newCollectionPartitionBuilder(artifact.getRepositoryHandle());
		return partitionBuilder.getSchema().getFields().stream()
				.<Field<?>> map(partitionField -> equivalentField(artifact, partitionField))
				.collect(Collectors.toList());
	}

	public <T> Field<T> getEquivalentField(CollectionPartition partition, Field<T> field) {
		return equivalentField(partition, field);
	}

	@Override
	public List<CollectionPartition> getPartition(Integration integration, StoredArtifact artifact) {
		// Both overloads narrow the search to the artifact's repository and decide membership with
		// the matching inPartition overload.
		return getPartition(integration, artifact.getHandle().getRepositoryHandle(), partition -> inPartition(partition, artifact));
	}

	@Override
	public List<CollectionPartition> getPartition(Integration integration, Artifact artifact) {
		return getPartition(integration, artifact.getRepositoryHandle(), partition -> inPartition(partition, artifact));
	}

	private List<CollectionPartition> getPartition(Integration integration,
			ArtifactRepositoryHandle repositoryHandle,
			Predicate<? super CollectionPartition> inPartitionPredicate) {
		// Collection ids go through repositoryCollectionService, and collections in other
		// repositories are dropped. Partition ids go through collectionPartitionService, and
		// inPartitionPredicate filters the partitions. The casts need both services to implement
		// ConfigurationService, or a ClassCastException is thrown at run time.
		return integration
				.getCollectionIds()
				.stream()
				.map(((ConfigurationService<String, RepositoryCollection>) repositoryCollectionService)::retrieve)
				.filter(collection -> collection.getRepositoryHandle().equals(repositoryHandle))
				.flatMap(collection -> collection.getCollectionPartitionIds().stream())
				.map(((ConfigurationService<String, CollectionPartition>) collectionPartitionService)::retrieve)
				.filter(inPartitionPredicate)
				.collect(Collectors.toList());
	}

	@Override
	public CollectionArtifact retrieveArtifactIncludingMappedRoutedAndStandardFields(
			ArtifactHandle artifactHandle,
			String collectionPartitionId,
			Integration integration,
			StandardField... includeInRetrieval) {
		Preconditions.checkNotNull(artifactHandle, "must provide artifactHandle");
		Preconditions.checkNotNull(collectionPartitionId, "must provide collectionPartitionId");
		Preconditions.checkNotNull(integration, "must provide integration");

		// The extra standard fields are passed through as given to the provider, which also
		// includes the fields mapped and routed for this partition in the integration.
		Artifact artifact = integrationCollectionPartitionArtifactProvider
				.retrieveArtifactOnlyIncludingMappedAndRoutedFields(
						artifactHandle,
						collectionPartitionId,
						integration,
						includeInRetrieval);

		// The enclosing collection is looked up by the partition id so the returned
		// CollectionArtifact is tied to the collection that owns that partition.
		RepositoryCollection collection = repositoryCollectionService.findEnclosingCollectionChecked(collectionPartitionId);
		return collectionArtifactFactory.create(collection, artifact);
	}

	@Override
	public Artifact retrieveArtifactOnlyIncludingPartitionFields(ArtifactHandle artifactHandle,
			CollectionPartition partition) {
		Preconditions.checkNotNull(artifactHandle, "must provide artifactHandle");
		Preconditions.checkNotNull(partition, "must provide partition");
		// Throws IllegalArgumentException when the handle and the partition belong to different
		// repositories, because the partition's fields are resolved against the partition's own
		// repository.
		Preconditions.checkArgument(artifactHandle.getRepositoryHandle().equals(partition.getRepositoryHandle()),
				"artifactHandle and partition must be from the same repository");

		// The fields asked for are the artifact schema fields equivalent to the partition fields,
		// so the retrieved artifact holds only what membership checks need.
		return artifactProvider.retrieveArtifactWithFields(artifactHandle,
				artifactSchemaPartitionFieldProvider.getEquivalentPartitionFieldsFromArtifactSchemaChecked(partition));
	}

	/**
	 * Get field equivalent to input field from entity
	 */
	private <T> Field<T> equivalentField(Entity entity, Field<T> partitionField) {
		// Takes the first field in the entity's schema that is equivalent to the partition field,
		// so the result is typed and named the way the entity's repository defines it.
		return FieldIterable.from(entity.getSchema()).equivalent(partitionField).firstFieldChecked();
	}

	private void checkCollectionPartition(CollectionPartition collectionPartition) {
		checkNotNull(collectionPartition, "Must provide a collectionPartition");
	}

	private void checkArtifact(PartialArtifact artifact) {
		checkNotNull(artifact, "Must provide an artifact");
	}

	private void checkVisitor(PartialArtifactVisitor visitor) {
		checkNotNull(visitor, "Must provide a visitor");
	}

	private void checkFieldWithOptions(Field<?> field) {
		checkNotNull(field, "Must provide a field");
		// The %s template is formatted with the field's log identity only when the check fails.
		checkArgument(field.hasOptions(), "Field %s must have options", field.logIdentity());
	}
}
