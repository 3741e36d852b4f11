/*
 * Clears cached artifact data at three scopes: one field of a repository, a whole repository, or a
 * collection. Repository-level work goes through the RepositoryService of the connector that
 * matches the repository handle's connector kind. Container-link invalidation for a partition
 * first asks ArtifactEventCacheInvalidationService whether an in-progress event has already done
 * it, so a run of events invalidates the container-link fields of a partition once.
 */
package com.selvovo.internal.services;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.RepositoryService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.HubCacheInvalidationService;
import com.selvovo.hub.collection.artifacts.cache.ExemplarArtifactCachingService;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.referenced.artifacts.ReferencedArtifactsCacheInvalidator;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryStorageService;
import com.selvovo.internal.services.artifact.ConfigurationArtifactHandleLocatorService;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class DefaultHubCacheInvalidationService implements HubCacheInvalidationService {
	private final ConnectorDiscoveryService connectorDiscoveryService;
	private final ExemplarArtifactCachingService artifactCachingService;
	private final CollectionPartitionService partitionService;
	private final RepositoryCollectionService repositoryCollectionService;
	private final ConfigurationArtifactHandleLocatorService configurationArtifactHandleLocatorService;
	private final ArtifactHandleWithSummaryStorageService artifactHandleWithSummaryStorageService;
	private final ReferencedArtifactsCacheInvalidator referenceArtifactsCacheInvalidator;
	private final CollectionPartitionSchemaService collectionPartitionSchemaService;
	private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
	private final ArtifactEventCacheInvalidationService artifactEventCacheInvalidationService;

	@Override
	public void invalidateCache(ArtifactRepository repository, Field<?> field) {
		getRepositoryService(repository).invalidateCache(field);
	}

	/**
	 * The repository service cache is cleared first. Then stored handles referenced by the
	 * configuration of every collection on this repository are removed, and finally every stored
	 * handle summary of the repository.
	 */
	public void invalidateCache(ArtifactRepository repository) {
		getRepositoryService(repository).invalidateCache();
		// A collection matches when its repository handle equals this repository's handle; with no
		// match the list is empty and only the repository-wide removal takes effect.
		List<String> collectionIds = repositoryCollectionService.list().stream()
				.filter(collection -> collection.getRepositoryHandle().equals(repository.toHandle()))
				.map(Collection::getId).collect(Collectors.toList());
		removeArtifactHandlesInAssociatedConfiguration(collectionIds);
		artifactHandleWithSummaryStorageService.removeByRepository(repository);
	}

	/**
	 * The collection is reloaded by id as a RepositoryCollection. The exemplar cache of each of
	 * its partitions is invalidated, its configuration-referenced handles are removed and the
	 * referenced-artifacts cache is invalidated.
	 */
	public void invalidateCache(Collection collection) {
		RepositoryCollection repositoryCollection = repositoryCollectionService.retrieve(collection.getId());
		partitionService.findCollectionPartitions(repositoryCollection).stream()
				.forEach(artifactCachingService::invalidate);
		removeArtifactHandlesInAssociatedConfiguration(ImmutableList.of(collection.getId()));
		referenceArtifactsCacheInvalidator.invalidate(repositoryCollection);
	}

	/**
	 * Returns true when the cache was invalidated now or by another in-progress event. Example:
	 * during E1, partition P with two ContainerLink fields gets NOT_INVALIDATED, both fields are
	 * invalidated and true is returned. A second E1 call returns false, and a call from E2 returns
	 * true without invalidating again. Outside any event every call invalidates.
	 */
	@Override
	public boolean invalidateContainerLinkCache(CollectionPartition partition) {
		ArtifactEventCacheInvalidationService.ArtifactEventCacheInvalidationState cacheInvalidationState = this.artifactEventCacheInvalidationService
				.getContainerLinkCacheInvalidationState(partition);
		if (cacheInvalidationState == ArtifactEventCacheInvalidationService.ArtifactEventCacheInvalidationState.NOT_INVALIDATED) {
			List<Field<?>> containerFields = findContainerLinkFields(partition);
			// With NOT_INVALIDATED and no container-link fields nothing is cleared, and the return
			// below yields false.
			if (!containerFields.isEmpty()) {
				RepositoryService repositoryService = getRepositoryService(partition);
				containerFields.forEach(repositoryService::invalidateCache);
				return true;
			}
		}
		return cacheInvalidationState == ArtifactEventCacheInvalidationService.ArtifactEventCacheInvalidationState.INVALIDATED_BY_OTHER_EVENT;
	}

	/**
	 * Handles from all collections are merged into one set, so a handle used by several
	 * collections is passed once; an empty id list passes an empty set.
	 */
	private void removeArtifactHandlesInAssociatedConfiguration(List<String> collectionIds) {
		Set<ArtifactHandle> handles = collectionIds.stream()
				.map(configurationArtifactHandleLocatorService::findHandlesUsedInConfiguration)
				.flatMap(java.util.Collection::stream).collect(Collectors.toSet());
		artifactHandleWithSummaryStorageService.remove(handles);
	}

	private RepositoryService getRepositoryService(ArtifactRepository repository) {
		ArtifactConnector connector = connectorDiscoveryService
				.getConnector(repository.toHandle().getConnectorKind());
		return connector.getRepositoryService(repository);
	}

	/**
	 * Resolves the partition's repository handle to a repository through the registry, then uses
	 * the connector lookup.
	 */
	private RepositoryService getRepositoryService(CollectionPartition partition) {
		return getRepositoryService(artifactRepositoryRegistry.retrieve(partition.getRepositoryHandle()));
	}

	/**
	 * Only schema fields of type ContainerLink are kept; the list is empty when the partition
	 * schema has none.
	 */
	private List<Field<?>> findContainerLinkFields(CollectionPartition partition) {
		return FieldIterable.from(collectionPartitionSchemaService.getArtifactSchema(partition))
				.filter(FieldPredicates.ofType(ContainerLink.class)).toList();
	}

	public DefaultHubCacheInvalidationService(ConnectorDiscoveryService connectorDiscoveryService,
			ExemplarArtifactCachingService artifactCachingService, CollectionPartitionService partitionService,
			RepositoryCollectionService repositoryCollectionService,
			ConfigurationArtifactHandleLocatorService configurationArtifactHandleLocatorService,
			ArtifactHandleWithSummaryStorageService artifactHandleWithSummaryStorageService,
			ReferencedArtifactsCacheInvalidator referenceArtifactsCacheInvalidator,
			CollectionPartitionSchemaService collectionPartitionSchemaService,
			ArtifactRepositoryRegistry artifactRepositoryRegistry,
			ArtifactEventCacheInvalidationService artifactEventCacheInvalidationService) {
		this.connectorDiscoveryService = connectorDiscoveryService;
		this.artifactCachingService = artifactCachingService;
		this.partitionService = partitionService;
		this.repositoryCollectionService = repositoryCollectionService;
		this.configurationArtifactHandleLocatorService = configurationArtifactHandleLocatorService;
		// Builds the ConnectorRegistry bean from a builder that always gets the metrics service
		// and gets connector and library folders only when the system properties define them.
		this.artifactHandleWithSummaryStorageService = artifactHandleWithSummaryStorageService;
		this.referenceArtifactsCacheInvalidator = referenceArtifactsCacheInvalidator;
		this.collectionPartitionSchemaService = collectionPartitionSchemaService;
		this.artifactRepositoryRegistry = artifactRepositoryRegistry;
		this.artifactEventCacheInvalidationService = artifactEventCacheInvalidationService;
	}
}
