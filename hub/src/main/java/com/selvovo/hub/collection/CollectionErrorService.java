/*
 * Finds collections affected by current application errors. Each collection is turned into a
 * HubContext, and it counts as having an error when that context shares anything with the cause
 * context of at least one application error. A repository collection's context is the union of the
 * contexts of its partitions, its to-model and from-model mappings, and its optional model
 * mapping. Any other collection gets a context built from itself.
 */
package com.selvovo.hub.collection;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMappingService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class CollectionErrorService {
	private final ApplicationErrorService applicationErrorService;
	private final CollectionService collectionService;
	private final HubContextService hubContextService;
	private final CollectionPartitionService collectionPartitionService;
	private final ArtifactAndModelMappingService artifactAndModelMappingService;
	private final RepositoryCollectionModelMappingService repositoryCollectionModelMappingService;

	@Inject
	CollectionErrorService(ApplicationErrorService applicationErrorService, CollectionService collectionService,
			HubContextService hubContextService, CollectionPartitionService collectionPartitionService,
			ArtifactAndModelMappingService artifactAndModelMappingService,
			RepositoryCollectionModelMappingService repositoryCollectionModelMappingService) {
		this.applicationErrorService = applicationErrorService;
		this.collectionService = collectionService;
		this.hubContextService = hubContextService;
		this.collectionPartitionService = collectionPartitionService;
		this.artifactAndModelMappingService = artifactAndModelMappingService;
		this.repositoryCollectionModelMappingService = repositoryCollectionModelMappingService;
	}

	public List<Collection> getCollectionsWithError() {
		// The application errors are listed again for each collection, so the error list is read
		// once per collection.
		return collectionService.list().stream().filter(this::hasError).collect(ImmutableList.toImmutableList());
	}

	private boolean hasError(Collection collection) {
		HubContext context = createContext(collection);
		// An error matches when the intersection of its cause context with the collection's
		// context is non-empty. If there are no errors, nothing matches.
		return applicationErrorService.listApplicationErrors().stream().map(ApplicationError::getCauseContext)
				.anyMatch(cause -> !context.intersection(cause).isEmpty());
	}

	private HubContext createContext(Collection collection) {
		if (collection instanceof RepositoryCollection) {
			// The cast selects the RepositoryCollection overload at compile time. Passing the
			// Collection unchanged would call this same method again without end.
			return createContext(RepositoryCollection.class.cast(collection));
		}
		return hubContextService.create(collection);
	}

	private HubContext createContext(RepositoryCollection collection) {
		return createPartitionContext(collection).union(createMappingContext(collection));
	}

	private HubContext createPartitionContext(RepositoryCollection collection) {
		// Each partition id is retrieved through the partition service before its context is
		// built.
		return createContext(collection.getCollectionPartitionIds().stream().map(collectionPartitionService::retrieve));
	}

	private HubContext createMappingContext(RepositoryCollection collection) {
		HubContext toModelContext = createArtifactAndModelMappingContext(collection.getMappingToModelIds());
		HubContext fromModelContext = createArtifactAndModelMappingContext(collection.getMappingFromModelIds());
		HubContext repositoryModelContext = createRepositoryCollectionModelMappingContext(collection);
		return toModelContext.union(fromModelContext).union(repositoryModelContext);
	}

	private HubContext createArtifactAndModelMappingContext(List<String> ids) {
		return createContext(ids.stream().map(artifactAndModelMappingService::retrieve));
	}

	private HubContext createRepositoryCollectionModelMappingContext(RepositoryCollection collection) {
		// A null model mapping id adds an empty context instead of a lookup.
		return Optional.ofNullable(collection.getModelMappingId()).map(repositoryCollectionModelMappingService::retrieve)
				.map(hubContextService::create).orElseGet(HubContext::empty);
	}

	private HubContext createContext(Stream<?> elements) {
		// HubContext.empty() seeds the reduction, so an empty list of ids contributes an empty
		// context.
		return elements.map(hubContextService::create).reduce(HubContext.empty(), HubContext::union);
	}
}
