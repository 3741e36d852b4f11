/*
 * Resolves the collections and artifact model of an integration: right side collection IDs yield
 * the data collection, left side IDs the source collections. getDataArtifactModel chains the data
 * collection lookup with that collection's first mapping to retrieve the model, and returns empty
 * when any step finds nothing. All lookups go through the three injected services.
 */
package com.selvovo.internal.hub.datastream.analytics.services;

import com.google.common.base.Preconditions;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class AnalyticsIntegrationService {
	private final CollectionService collectionService;
	private final ArtifactAndModelMappingService artifactEntityMappingModelService;
	private final ArtifactModelService artifactModelService;

	@Inject
	AnalyticsIntegrationService(CollectionService collectionService,
			ArtifactAndModelMappingService artifactEntityMappingModelService, ArtifactModelService artifactModelService) {
		// Null checks make construction fail at once rather than on the first lookup.
		this.collectionService = Preconditions.checkNotNull(collectionService);
		this.artifactEntityMappingModelService = Preconditions.checkNotNull(artifactEntityMappingModelService);
		this.artifactModelService = Preconditions.checkNotNull(artifactModelService);
	}

	/**
	 * Retrieves the right collection IDs in order and keeps the first result that is a
	 * RepositoryCollection; other collection kinds are skipped, and the result is empty if none
	 * match.
	 */
	Optional<RepositoryCollection> getDataCollection(Integration integration) {
		return integration.getRightCollectionIds().stream().map(collectionService::retrieve)
				.flatMap(TypedStream.instancesOf(RepositoryCollection.class)).findFirst();
	}

	/**
	 * Unlike getDataCollection, keeps every left collection, in ID order, without filtering by
	 * type.
	 */
	List<Collection> getSourceCollections(Integration integration) {
		return integration.getLeftCollectionIds().stream().map(collectionService::retrieve).collect(Collectors.toList());
	}

	/**
	 * Returns empty when the collection has no mappings; otherwise only the first mapping's model
	 * ID is used.
	 */
	private Optional<String> getCollectionModelId(RepositoryCollection collection) {
		List<String> mappingIds = collection.getMappingFromModelIds();
		if (mappingIds.isEmpty()) {
			return Optional.empty();
		}
		// here we make the assumption that there is only one mapping for a repository collection
		return Optional.of(artifactEntityMappingModelService.retrieve(mappingIds.get(0)).getArtifactModelId());
	}

	Optional<ArtifactModel> getDataArtifactModel(Integration integration) {
		Optional<RepositoryCollection> targetCollection = getDataCollection(integration);
		if (targetCollection.isPresent()) {
			Optional<String> modelId = getCollectionModelId(targetCollection.get());
			if (modelId.isPresent()) {
				return Optional.of(artifactModelService.retrieve(modelId.get()));
			}
		}
		return Optional.empty();
	}
}
