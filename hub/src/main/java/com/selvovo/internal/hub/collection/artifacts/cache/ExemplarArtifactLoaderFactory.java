/*
 * Holds the collaborators a loader needs and binds them to one partition per call. Each cache miss
 * thus gets a loader fixed to its partition, while the services are shared across loaders.
 */
package com.selvovo.internal.hub.collection.artifacts.cache;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.collection.artifacts.search.CollectionPartitionSearchDefinitionFactory;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import org.springframework.stereotype.Component;

@Component
public class ExemplarArtifactLoaderFactory {

	private final ArtifactServiceLocator serviceLocator;
	private final CollectionPartitionSearchDefinitionFactory collectionPartitionSearchDefinitionFactory;
	private final RepositoryCollectionService repositoryCollectionService;
	private final CollectionPartitionArtifactService collectionPartitionArtifactService;

	/**
	 * The sole constructor, taking the four collaborators in the order the loader expects them.
	 */
	public ExemplarArtifactLoaderFactory(ArtifactServiceLocator serviceLocator,
			CollectionPartitionSearchDefinitionFactory collectionPartitionSearchDefinitionFactory,
			RepositoryCollectionService repositoryCollectionService,
			CollectionPartitionArtifactService collectionPartitionArtifactService) {
		super();
		this.serviceLocator = serviceLocator;
		this.collectionPartitionSearchDefinitionFactory = collectionPartitionSearchDefinitionFactory;
		this.repositoryCollectionService = repositoryCollectionService;
		this.collectionPartitionArtifactService = collectionPartitionArtifactService;
	}

	/**
	 * Invoked on every cache get, hit or miss, because the cache builds the loader before looking
	 * up the id; the loader does no work until its call method runs.
	 */
	public ExemplarArtifactLoader create(CollectionPartition partition) {
		return new ExemplarArtifactLoader(partition, serviceLocator, collectionPartitionSearchDefinitionFactory,
				repositoryCollectionService, collectionPartitionArtifactService);
	}

}
