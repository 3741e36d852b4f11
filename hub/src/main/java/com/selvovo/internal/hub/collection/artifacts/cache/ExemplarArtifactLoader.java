/*
 * Finds an exemplar artifact for a partition when the cache misses. It first tries the enclosing
 * collection's own search and keeps a result only if it passed the visitor's checks, including
 * partition scope. Otherwise it runs the standard partition search without the scope check and
 * returns whatever artifact that visitor last retrieved. Failures from the artifact service
 * propagate out of call to the cache.
 */
package com.selvovo.internal.hub.collection.artifacts.cache;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.collection.artifacts.search.CollectionPartitionSearchDefinitionFactory;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import java.util.Optional;
import java.util.concurrent.Callable;

public class ExemplarArtifactLoader implements Callable<Artifact> {
	private final CollectionPartition partition;
	private final ArtifactServiceLocator serviceLocator;
	private final CollectionPartitionSearchDefinitionFactory collectionPartitionSearchDefinitionFactory;
	private final RepositoryCollectionService repositoryCollectionService;
	private final CollectionPartitionArtifactService collectionPartitionArtifactService;

	public ExemplarArtifactLoader(CollectionPartition partition, ArtifactServiceLocator serviceLocator,
			CollectionPartitionSearchDefinitionFactory collectionPartitionSearchDefinitionFactory,
			RepositoryCollectionService repositoryCollectionService,
			CollectionPartitionArtifactService collectionPartitionArtifactService) {
		super();
		this.partition = Preconditions.checkNotNull(partition);
		this.serviceLocator = Preconditions.checkNotNull(serviceLocator);
		this.collectionPartitionSearchDefinitionFactory = collectionPartitionSearchDefinitionFactory;
		this.repositoryCollectionService = repositoryCollectionService;
		this.collectionPartitionArtifactService = collectionPartitionArtifactService;
	}

	@Override
	public Artifact call() throws Exception {
		// Test that you can get this artifact.
		Artifact retrievedArtifact = null;

		// Resolved from the partition's repository handle; both searches go through this one
		// service.
		ArtifactService artifactService = getArtifactService();

		// Present only when the enclosing collection holds exactly one partition and has its own
		// search definition; a collection of two partitions goes straight to the standard search.
		Optional<SearchDefinition> repositoryCollectionSearchDefinition = getRepositoryCollectionSearchDefinitionIfApplicable(
				partition);

		if (repositoryCollectionSearchDefinition.isPresent()) {
			ExemplarArtifactVisitor visitor = new ExemplarArtifactVisitor(artifactService,
					collectionPartitionArtifactService, partition, true);
			visitArtifacts(artifactService, visitor, repositoryCollectionSearchDefinition.get());

			retrievedArtifact = visitor.getExemplar();
			// An artifact that was retrieved but rejected, for example a test with empty steps or
			// one outside the partition, is dropped here, and the standard search starts over with
			// a fresh visitor.
			if (retrievedArtifact != null && visitor.acceptedArtifact()) {
				return retrievedArtifact;
			}

		}
		// Scope is not checked here, and the last retrieved artifact is returned even if the
		// visitor rejected it for empty test steps.
		ExemplarArtifactVisitor visitor = new ExemplarArtifactVisitor(artifactService,
				collectionPartitionArtifactService, partition, false);
		visitArtifacts(artifactService, visitor, standardSearchDefinition(partition));
		retrievedArtifact = visitor.getExemplar();

		// Null when the search produced no results or every retrieval failed without exceeding the
		// failure limit.
		if (retrievedArtifact == null) {
			throw new ArtifactNotFoundException();
		}

		return retrievedArtifact;
	}

	private void visitArtifacts(ArtifactService artifactService, PartialArtifactVisitor visitor,
			SearchDefinition searchDefinition) {
		artifactService.search(searchDefinition, visitor);
	}

	private ArtifactService getArtifactService() {
		return serviceLocator.getArtifactService(partition.getRepositoryHandle());
	}

	private Optional<SearchDefinition> getRepositoryCollectionSearchDefinitionIfApplicable(
			CollectionPartition partition) {
		Optional<RepositoryCollection> collection = repositoryCollectionService
				.findEnclosingCollection(partition.getId());
		if (collection.isPresent() && collection.get().getCollectionPartitionIds().size() == 1
				&& collection.get().getSearchDefinition().isPresent()) {
			return Optional.of(collection.get().getSearchDefinition().get());
		} else {
			return Optional.empty();
		}
	}

	private SearchDefinition standardSearchDefinition(CollectionPartition partition) {
		return collectionPartitionSearchDefinitionFactory.createStandardPartitionSearchDefinition(partition);
	}
}
