/*
 * Loads an artifact for synchronization in one of two ways, chosen by whether a partition ID is
 * given. Without one, getTargetArtifact builds a profile for the handle's repository, retrieves
 * the artifact through that repository's artifact service, checks that it still belongs to one of
 * the integration's collections and wraps it as a CollectionArtifact of the named collection. With
 * a partition ID, the partition artifact service does the retrieval. The extra sub-entity types
 * requested are either derived from the integration's collection pairs or fixed to comments,
 * attachments and test steps.
 */
package com.selvovo.internal.hub.sync.services;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.collection.artifacts.CollectionArtifactFactory;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.collection.artifacts.NoMatchingPartitionException;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.FieldFlowService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.TwinlessUpdate;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.repository.artifact.ArtifactProfileProvider;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.repository.exception.InvalidArtifactEventException;
import com.selvovo.hub.type.ValueType;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SynchronizationArtifactRetriever {
	private final ArtifactServiceLocator artifactServiceLocator;
	private final CollectionPartitionArtifactService collectionPartitionArtifactService;
	private final RepositoryCollectionService collectionService;
	private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;
	private final CollectionArtifactFactory collectionArtifactFactory;
	private final ArtifactProfileProvider artifactProfileProvider;
	private final FieldFlowService fieldFlowService;

	@Inject
	SynchronizationArtifactRetriever(ArtifactServiceLocator artifactServiceLocator,
			CollectionPartitionArtifactService collectionPartitionArtifactService,
			RepositoryCollectionService collectionService,
			RepositoryCollectionArtifactService repositoryCollectionSchemaService,
			CollectionArtifactFactory collectionArtifactFactory, ArtifactProfileProvider artifactProfileProvider,
			FieldFlowService fieldFlowService) {
		this.artifactServiceLocator = artifactServiceLocator;
		this.collectionPartitionArtifactService = collectionPartitionArtifactService;
		this.collectionService = collectionService;
		this.repositoryCollectionArtifactService = repositoryCollectionSchemaService;
		this.collectionArtifactFactory = collectionArtifactFactory;
		this.artifactProfileProvider = artifactProfileProvider;
		this.fieldFlowService = fieldFlowService;
	}

	/**
	 * Retrieves the target artifact from the specified handle and collection ID with the minimum information required
	 * for synchronization.
	 */
	public CollectionArtifact retrieveArtifact(ArtifactHandle handle, String collectionId,
			Optional<String> collectionPartitionId, Integration integration)
			throws InvalidArtifactEventException, NoMatchingPartitionException {

		if (!collectionPartitionId.isPresent()) {
			// The hint types come from the integration's twinless update settings and default
			// field flows, not from a fixed list.
			ValueType<?>[] types = getAdditionalSubEntityTypesToRetrieve(integration);

			return getTargetArtifact(handle, collectionId, integration, types);

		} else {
			// The partition path asks for the mapped, routed and standard fields, and no extra
			// types are passed.
			return collectionPartitionArtifactService.retrieveArtifactIncludingMappedRoutedAndStandardFields(handle,
					collectionPartitionId.get(), integration);
		}
	}

	/**
	 * Retrieves the target artifact from the specified handle and collection ID with both the minimum information
	 * required for synchronization and all comments, attachments and test steps.
	 */
	public CollectionArtifact retrieveArtifactWithSubEntities(ArtifactHandle handle, String collectionId,
			Optional<String> collectionPartitionId, Integration integration)
			throws InvalidArtifactEventException, NoMatchingPartitionException {

		if (!collectionPartitionId.isPresent()) {
			// Comments, attachments and test steps are requested here whatever the integration's
			// configuration.
			return getTargetArtifact(handle, collectionId, integration, ValueType.createMultiValueType(Comment.class),
					ValueType.createMultiValueType(Attachment.class), ValueType.createMultiValueType(TestStep.class));
		} else {
			// The same three sub-entities are named as standard fields for the partition service.
			return collectionPartitionArtifactService.retrieveArtifactIncludingMappedRoutedAndStandardFields(handle,
					collectionPartitionId.get(), integration, StandardFields.COMMENTS,
					StandardFields.ATTACHMENTS,
					TestManagementStandardFields.TEST_STEPS);
		}
	}

	private CollectionArtifact getTargetArtifact(ArtifactHandle targetHandle, String collectionId,
			Integration integration,
			ValueType<?>... typesToIncludeHint)
			throws InvalidArtifactEventException {

		ArtifactRepositoryHandle repositoryHandle = targetHandle.getRepositoryHandle();
		// The profile is built for the handle's repository with the given types as inclusion
		// hints; an empty array passes no hints.
		ArtifactProfile profile =
				artifactProfileProvider.createProfileExcludingSubEntities(repositoryHandle, typesToIncludeHint);

		Artifact targetArtifact =
				artifactServiceLocator.getArtifactService(repositoryHandle).retrieveArtifact(targetHandle,
						profile);

		// The check runs on the retrieved artifact and passes if it is in any of the integration's
		// collections, not only the one named by collectionId; for example, an artifact found only
		// in collection B passes while collectionId names A, and is then wrapped with A.
		if (!isArtifactInIntegration(targetArtifact, integration)) {
			throw new ArtifactNotParticipatingInSyncException(
					MessageFormat.format("Artifact {0} is no longer participating in the integration.",
							targetArtifact.toHandle().getDisplayString()));
		}

		RepositoryCollection collection = collectionService.retrieve(collectionId);
		return collectionArtifactFactory.create(collection, targetArtifact);
	}

	private boolean isArtifactInIntegration(Artifact artifact, Integration integration) {
		// Each collection ID is resolved through the collection service and checked in turn;
		// anyMatch stops at the first collection containing the artifact, and an integration with
		// no collection IDs yields false, so the exception above is thrown.
		return integration.getCollectionIds().stream().map(collectionService::retrieve)
				.anyMatch(collection -> repositoryCollectionArtifactService.inCollection(collection, artifact));
	}

	private ValueType<?>[] getAdditionalSubEntityTypesToRetrieve(Integration integration) {
		// Types needed by all collection pairs are merged into this one set.
		Set<ValueType<?>> types = new HashSet<>();

		for (CollectionPair pair : integration.getCollectionPairs()) {
			Optional<TwinlessUpdate> twinlessUpdate = pair.getTwinlessUpdate();
			if (twinlessUpdate.isPresent()) {
				// A twinless update that carries a comment requires comments to be loaded.
				if (twinlessUpdate.get().getComment().isPresent()) {
					types.add(ValueType.createMultiValueType(Comment.class));
				}

				if (!twinlessUpdate.get().getConstantMappings().isEmpty()) {
					for (ConstantValueMapping constantValueMapping : twinlessUpdate.get().getConstantMappings()) {
						// Each constant mapping adds the value type of its target field.
						types.add(constantValueMapping.getTarget().getValueType());
					}
				}
			}

			for (FieldFlow fieldFlow : fieldFlowService.getDefaultFieldFlow(pair)) {
				// Only flows other than NEVER add the model field's type; for example, with one
				// default flow set to NEVER and another set otherwise, only the second field's
				// type is added.
				if (!FieldFlow.Flow.NEVER.equals(fieldFlow.getFlow())) {
					types.add(fieldFlow.getModelField().getValueType());
				}
			}
		}

		// The array order follows the set's iteration order; when no pair contributes anything, an
		// empty array is returned and the profile gets no hints.
		return types.toArray(new ValueType<?>[] {});
	}

}
