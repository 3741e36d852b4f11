/*
 * Assembles the TwinlessUpdateContext for one target handle. It resolves the target collection
 * from the pair, requires that collection to have an artifact model, and computes the effective
 * mapping narrowed to the update's fields. It then loads the target artifact, using the partition
 * recorded in the artifact store if there is one, resolves the partition from the loaded artifact,
 * and computes a logical source artifact. The order matters: partition resolution needs the loaded
 * artifact, and the load needs the collection. A ValidationException is raised when the collection
 * has no model, and the mapping computer raises one when no mapping exists.
 */
package com.selvovo.internal.hub.sync.twinless;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.TwinlessUpdate;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class TwinlessContextService {
	private final TwinlessUpdateArtifactAndModelMappingComputer twinlessModelMappingComputer;
	private final ArtifactModelService artifactModelService;
	private final RepositoryCollectionService repositoryCollectionService;
	private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;
	private final ArtifactStorageService artifactStorageService;
	private final TwinlessUpdateArtifactRetriever twinlessUpdateArtifactRetriever;
	private final TwinlessUpdateLogicalArtifactComputer twinlessUpdateLogicalArtifactComputer;

	@Inject
	TwinlessContextService(TwinlessUpdateArtifactAndModelMappingComputer twinlessModelMappingComputer,
			ArtifactModelService artifactModelService, RepositoryCollectionService repositoryCollectionService,
			RepositoryCollectionArtifactService repositoryCollectionArtifactService,
			ArtifactStorageService artifactStorageService,
			TwinlessUpdateArtifactRetriever twinlessUpdateArtifactRetriever,
			TwinlessUpdateLogicalArtifactComputer twinlessUpdateLogicalArtifactComputer) {
		this.twinlessModelMappingComputer = twinlessModelMappingComputer;
		this.artifactModelService = artifactModelService;
		this.repositoryCollectionService = repositoryCollectionService;
		this.repositoryCollectionArtifactService = repositoryCollectionArtifactService;
		this.artifactStorageService = artifactStorageService;
		this.twinlessUpdateArtifactRetriever = twinlessUpdateArtifactRetriever;
		this.twinlessUpdateLogicalArtifactComputer = twinlessUpdateLogicalArtifactComputer;
	}

	public TwinlessUpdateContext createContext(Integration integration, CollectionPair collectionPair,
			ArtifactHandle targetHandle, TwinlessUpdate twinlessUpdate) {
		RepositoryCollection targetCollection = repositoryCollectionService.retrieve(collectionPair
				.getTargetCollectionId());
		// The model is resolved before the mapping and the artifact read, so a collection without
		// a model id fails before any artifact is fetched.
		ArtifactModel artifactModel = getArtifactModel(targetCollection);
		ArtifactAndModelMapping mappingToTargetCollection = twinlessModelMappingComputer.computeEffectiveMappingToCollection(
				targetCollection, twinlessUpdate);
		Artifact targetArtifact = retrieveArtifact(integration, targetHandle, targetCollection, twinlessUpdate);
		// The partition comes from the freshly loaded artifact rather than from the store. The
		// updater later passes this partition's id into its re-reads.
		CollectionPartition targetPartition = repositoryCollectionArtifactService.resolvePartition(targetCollection,
				targetArtifact);
		// The source side is a computed logical artifact, built from the integration, the model,
		// the update and the target handle rather than read from a source repository.
		LogicalArtifact sourceArtifact = twinlessUpdateLogicalArtifactComputer.computeLogicalArtifact(integration,
				artifactModel, twinlessUpdate, targetHandle);

		return new TwinlessUpdateContext(integration, collectionPair, sourceArtifact, targetCollection, targetPartition,
				targetArtifact, artifactModel, mappingToTargetCollection, twinlessUpdate);
	}

	/**
	 * Retrieves the target artifact, using the partition of the target artifact as resolved from the artifact store,
	 * if it is known there.
	 */
	private Artifact retrieveArtifact(Integration integration, ArtifactHandle targetHandle,
			RepositoryCollection targetCollection, TwinlessUpdate twinlessUpdate) {
		// The result is empty when the artifact store has no record for the handle, and the
		// retriever is then called with no partition.
		Optional<String> targetPartition = resolvePartitionIdFromArtifactStore(integration, targetCollection,
				targetHandle);
		return twinlessUpdateArtifactRetriever.retrieveArtifact(integration, targetHandle, targetCollection.getId(),
				targetPartition, twinlessUpdate);
	}

	private Optional<String> resolvePartitionIdFromArtifactStore(Integration integration,
			RepositoryCollection collection, ArtifactHandle handle) {
		// The stored artifact is used only to work out a partition id from the collection.
		return artifactStorageService.retrieveArtifact(integration, handle)
				.map(storedArtifact -> repositoryCollectionArtifactService.resolvePartition(collection, storedArtifact))
				.map(CollectionPartition::getId);
	}

	private ArtifactModel getArtifactModel(RepositoryCollection collection) {
		// A null model id becomes an empty Optional, which leads to the validation exception.
		return Optional.ofNullable(collection.getArtifactModelId()).map(artifactModelService::retrieve)
				.orElseThrow(this::mustHaveModelException);
	}

	/**
	 * Used as the exception supplier for orElseThrow and carries the message shown to the user
	 * when the collection has no model.
	 */
	private ValidationException mustHaveModelException() {
		throw ValidationStatus.builder()
				.add("Cannot apply twinless update because the target collection has no model.").toException();
	}
}
