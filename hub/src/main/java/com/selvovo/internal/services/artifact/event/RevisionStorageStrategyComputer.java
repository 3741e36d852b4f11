package com.selvovo.internal.services.artifact.event;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.integration.Integration;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RevisionStorageStrategyComputer {

	private final CollectionService collectionService;

	@Inject
	RevisionStorageStrategyComputer(CollectionService collectionService) {
		this.collectionService = collectionService;
	}

	/**
	 * True only when the partitions cover exactly every partition of this repository's collections
	 * on one side of the integration, and all of those collections use the single given search
	 * definition.
	 */
	boolean shouldStoreRevisionForArtifactNotInPartition(Integration integration, Set<CollectionPartition> partitions,
			Set<ImmutableSearchDefinitionWrapper> wrappedSearchDefinitions) {
		// With no partitions or more than one search definition, the revision is not stored.
		if (partitions.isEmpty() || wrappedSearchDefinitions.size() != 1) {
			return false;
		}
		// The repository is taken from an arbitrary partition, which assumes all the given
		// partitions belong to the same repository.
		ArtifactRepositoryHandle repositoryHandle = partitions.iterator().next().getRepositoryHandle();
		List<RepositoryCollection> leftCollections = getCollectionsFromRepository(repositoryHandle,
				integration.getLeftCollectionIds());
		List<RepositoryCollection> rightCollections = getCollectionsFromRepository(repositoryHandle,
				integration.getRightCollectionIds());

		if (!leftCollections.isEmpty() && !rightCollections.isEmpty()) {
			// collections of this repository on both sides of the integration
			return false;
		}

		// When both lists are empty this picks an empty list; the set comparison then fails for
		// any non-empty partitions, so the result is false.
		List<RepositoryCollection> collectionsToCheck = leftCollections.isEmpty() ? rightCollections
				: leftCollections;

		return partitionsAreAllPartitionsInCollections(collectionsToCheck, partitions) //
				&& allCollectionsUseSearchDefinition(collectionsToCheck, wrappedSearchDefinitions.iterator().next());
	}

	// if an artifact is part of the given partitions, then there is no need to store the revision in the system.
	// however, if the provided partitions are not all the collection partitions contained within the collections of the
	// integration then it could be that the search definition excludes the artifact and hence we must store the revision
	private boolean partitionsAreAllPartitionsInCollections(List<RepositoryCollection> collections,
			Set<CollectionPartition> partitions) {
		Set<String> partitionIdsInCollections = collections.stream() //
				.map(RepositoryCollection::getCollectionPartitionIds) //
				.flatMap(Collection::stream) //
				.collect(Collectors.toSet());
		Set<String> partitionIds = partitions.stream() //
				.map(CollectionPartition::getId) //
				.collect(Collectors.toSet());
		// An exact match is required: an extra partition or a missing one both give false.
		return partitionIds.equals(partitionIdsInCollections);
	}

	private boolean allCollectionsUseSearchDefinition(List<RepositoryCollection> collections,
			ImmutableSearchDefinitionWrapper wrappedSearchDefinition) {
		return collections.stream().map(RepositoryCollection::getSearchDefinition)
				.allMatch(sd -> sd.isPresent() && wrappedSearchDefinition.searchDefinitionEquals(sd.get()));
	}

	private List<RepositoryCollection> getCollectionsFromRepository(ArtifactRepositoryHandle repositoryHandle,
			List<String> collectionIds) {
		return collectionIds.stream() //
				.map(collectionService::retrieve) //
				.flatMap(TypedStream.instancesOf(RepositoryCollection.class)) //
				.filter(c -> repositoryHandle.equals(c.getRepositoryHandle())) //
				.collect(Collectors.toList());
	}
}
