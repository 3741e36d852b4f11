/*
 * Records the state of an artifact after a delta was written to its repository. Without the
 * POST_SYNCHRONIZATION_ARTIFACT_STORAGE override, the artifact as read back is stored. With the
 * override, the applied delta merged with the read-back comments and attachments is overlaid on
 * the stored copy, if one exists. Field-level variants re-read the artifact restricted to the
 * collection partition's mapped field types. After a failed update, only comment or attachment
 * fields may be stored, in an independent transaction. Joint artifacts are tracked before any
 * storing.
 */
package com.selvovo.internal.hub.sync.storage;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.joint.artifacts.JointArtifactTracker;
import com.selvovo.hub.repository.artifact.ArtifactProfileProvider;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.sync.IntegrationBehaviourOverrideConfiguration;
import com.selvovo.internal.services.collection.CollectionPartitionArtifactFieldsService;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class PostUpdateArtifactStorageService {

	/**
	 * Only these component types may be stored after a failed update; any other field makes the
	 * failure-path method throw IllegalArgumentException.
	 */
	private static final Set<Class<?>> COMPONENT_TYPES_TO_STORE_AFTER_FAILURE = ImmutableSet.of(Comment.class,
			Attachment.class);
	private final ArtifactStorageService artifactStorageService;
	private final SynchronizationArtifactStorageService synchronizationArtifactStorageService;
	private final LogicalArtifactProvider logicalArtifactProvider;
	private final StoredArtifactComputer storedArtifactComputer;
	private final SafeArtifactRetriever safeArtifactRetriever;
	private final StoredArtifactFieldUpdater storedArtifactFieldUpdater;
	private final LastKnownArtifactStateComputer lastKnownArtifactStateComputer;
	private final JointArtifactTracker jointArtifactTracker;
	private final ArtifactProfileProvider artifactProfileProvider;
	private final CollectionPartitionArtifactFieldsService collectionPartitionArtifactFieldsService;
	private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;
	private final TransactionalExecutor transactionalExecutor;

	/**
	 * Joint artifacts are tracked from the updated artifact before either storage branch runs.
	 */
	public void storeArtifactAfterSuccessfulUpdate(Integration integration, RepositoryCollection collection,
			ArtifactDelta appliedDelta, Artifact updatedArtifact, LogicalArtifact updatedLogicalArtifact,
			List<FieldFlow> fieldFlow) {
		jointArtifactTracker.trackJointArtifacts(integration, collection, updatedArtifact);
		if (shouldStoreRetrievedArtifact(integration)) {
			synchronizationArtifactStorageService.storeArtifact(integration, updatedArtifact, updatedLogicalArtifact,
					collection.getId(), fieldFlow);
		} else {
			// The merged state needs its logical form recomputed, since updatedLogicalArtifact
			// describes the read-back artifact, not this one.
			Artifact toStore = computeArtifactToStore(integration, appliedDelta, updatedArtifact);
			LogicalArtifact logicalArtifact = logicalArtifactProvider.computeLogicalArtifactFromArtifact(toStore,
					collection);
			synchronizationArtifactStorageService.storeArtifact(integration, toStore, logicalArtifact,
					collection.getId(), fieldFlow);
		}
	}

	public void retrieveAndStoreArtifactFieldValueAfterSuccessfulUpdate(Integration integration,
			RepositoryCollection collection, ArtifactDelta appliedDelta, Field<?> fieldToStore,
			List<FieldFlow> fieldFlow) {
		retrieveAndStoreArtifactFieldValueAfterUpdate(integration, collection, appliedDelta, fieldToStore, fieldFlow);
	}

	public void retrieveAndStoreArtifactFieldValueAfterFailedUpdate(Integration integration,
			RepositoryCollection collection, ArtifactDelta appliedDelta, Field<?> fieldToStore,
			List<FieldFlow> fieldFlow) {
		// The check runs before the transaction starts, so a disallowed field fails without any
		// retrieval or storage; the message names the field by its log identity.
		Preconditions.checkArgument(COMPONENT_TYPES_TO_STORE_AFTER_FAILURE.contains(fieldToStore.getComponentType()),
				"Cannot store %s after a failure.", fieldToStore.logIdentity());

		// Store within an independent transaction
		transactionalExecutor.invokeInIndependentTransaction(() -> {
			retrieveAndStoreArtifactFieldValueAfterUpdate(integration, collection, appliedDelta, fieldToStore,
					fieldFlow);
			return true;
		});
	}

	private void retrieveAndStoreArtifactFieldValueAfterUpdate(Integration integration,
			RepositoryCollection collection, ArtifactDelta appliedDelta, Field<?> fieldToStore,
			List<FieldFlow> fieldFlow) {
		ArtifactHandle artifactHandle = appliedDelta.toArtifact().toHandle();
		// Requires an existing stored artifact: Optional.get throws NoSuchElementException when
		// none is stored for the handle.
		StoredArtifact storedArtifact = artifactStorageService.retrieveArtifact(integration, artifactHandle).get();
		CollectionPartition collectionPartition = repositoryCollectionArtifactService.resolvePartition(collection,
				storedArtifact);

		// The profile limits retrieval to value types of the fields mapped for the stored
		// artifact's collection partition.
		List<ValueType<?>> typesToInclude = retrieveMappedFields(integration, collectionPartition);
		ArtifactProfile profile = artifactProfileProvider.createProfileOnlyIncludingTypes(
				artifactHandle.getRepositoryHandle(), typesToInclude);

		Artifact artifact = safeArtifactRetriever.retrieveArtifact(artifactHandle, profile);

		jointArtifactTracker.trackJointArtifacts(integration, collection, artifact);

		// Test steps always go to the field updater, even with the override set, which receives
		// the retrieved artifact, the stored copy and the field.
		if (shouldStoreRetrievedArtifact(integration) || shouldStoreFieldFromRetrievedArtifact(fieldToStore)) {
			storedArtifactFieldUpdater.storeArtifactWithOriginalStateAndFieldValue(integration, collection, artifact,
					storedArtifact, fieldToStore);
		} else {
			Artifact toStore = computeArtifactToStore(integration, appliedDelta, artifact);
			LogicalArtifact logicalArtifact = logicalArtifactProvider.computeLogicalArtifactFromArtifact(toStore,
					collection);
			synchronizationArtifactStorageService.storeArtifact(integration, toStore, logicalArtifact,
					collection.getId(), fieldFlow);
		}
	}

	/**
	 * Maps each mapped field to its ValueType and drops duplicates, so two fields of the same type
	 * add it once; order follows the mapped fields.
	 */
	private List<ValueType<?>> retrieveMappedFields(Integration integration, CollectionPartition collectionPartition) {
		return collectionPartitionArtifactFieldsService.getMappedCollectionFields(integration, collectionPartition)
				.stream().map(ValueType::create).distinct().collect(Collectors.toList());
	}

	/**
	 * Merges delta and read-back entities first. If a stored copy exists, the merged state and the
	 * delta's changed fields go to updateFieldsAndSchemaOnStoredArtifact; otherwise the merged
	 * state is returned as is.
	 */
	private Artifact computeArtifactToStore(Integration integration, ArtifactDelta appliedDelta,
			Artifact updatedArtifact) {
		Artifact lastKnownState = lastKnownArtifactStateComputer.computeLastKnownState(appliedDelta, updatedArtifact);

		Optional<StoredArtifact> storedArtifact = artifactStorageService.retrieveArtifact(integration, appliedDelta
				.toArtifact().toHandle());
		if (storedArtifact.isPresent()) {
			return storedArtifactComputer.updateFieldsAndSchemaOnStoredArtifact(storedArtifact.get(),
					lastKnownState, appliedDelta.getChangedFields());
		} else {
			return lastKnownState;
		}
	}

	/**
	 * True unless the integration lists the override: it is the override's presence that selects
	 * delta-based storage.
	 */
	private boolean shouldStoreRetrievedArtifact(Integration integration) {
		return !integration.getBehaviourOverrides().contains(
				IntegrationBehaviourOverrideConfiguration.POST_SYNCHRONIZATION_ARTIFACT_STORAGE);
	}

	/**
	 * True only for the standard test-steps field, which is stored from the retrieved artifact
	 * regardless of the override.
	 */
	private boolean shouldStoreFieldFromRetrievedArtifact(Field<?> field) {
		return FieldPredicates.standardField(TestManagementStandardFields.TEST_STEPS).test(field);
	}

	PostUpdateArtifactStorageService(ArtifactStorageService artifactStorageService,
			SynchronizationArtifactStorageService synchronizationArtifactStorageService,
			LogicalArtifactProvider logicalArtifactProvider, StoredArtifactComputer storedArtifactComputer,
			SafeArtifactRetriever safeArtifactRetriever, StoredArtifactFieldUpdater storedArtifactFieldUpdater,
			LastKnownArtifactStateComputer lastKnownArtifactStateComputer, JointArtifactTracker jointArtifactTracker,
			ArtifactProfileProvider artifactProfileProvider,
			CollectionPartitionArtifactFieldsService collectionPartitionArtifactFieldsService,
			RepositoryCollectionArtifactService repositoryCollectionArtifactService,
			TransactionalExecutor transactionalExecutor) {
		this.artifactStorageService = artifactStorageService;
		this.synchronizationArtifactStorageService = synchronizationArtifactStorageService;
		this.logicalArtifactProvider = logicalArtifactProvider;
		this.storedArtifactComputer = storedArtifactComputer;
		this.safeArtifactRetriever = safeArtifactRetriever;
		this.storedArtifactFieldUpdater = storedArtifactFieldUpdater;
		this.lastKnownArtifactStateComputer = lastKnownArtifactStateComputer;
		this.jointArtifactTracker = jointArtifactTracker;
		this.artifactProfileProvider = artifactProfileProvider;
		this.collectionPartitionArtifactFieldsService = collectionPartitionArtifactFieldsService;
		this.repositoryCollectionArtifactService = repositoryCollectionArtifactService;
		this.transactionalExecutor = transactionalExecutor;
	}
}
