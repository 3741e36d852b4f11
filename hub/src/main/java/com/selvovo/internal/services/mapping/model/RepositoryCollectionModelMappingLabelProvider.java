/*
 * Builds display labels for RepositoryCollectionModelMapping configurations. It searches the
 * repository collections for the one whose model mapping equals the element and names that
 * collection in the label.
 */
package com.selvovo.internal.services.mapping.model;

import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMapping;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMappingService;
import com.selvovo.hub.configuration.LabelProvider;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class RepositoryCollectionModelMappingLabelProvider extends LabelProvider {

	/**
	 * The services are resolved through their providers only when a label is built, not when this
	 * component is constructed.
	 */
	private final Provider<RepositoryCollectionService> collectionService;
	private final Provider<RepositoryCollectionModelMappingService> repositoryCollectionModelMappingService;

	@Inject
	RepositoryCollectionModelMappingLabelProvider(Provider<RepositoryCollectionService> collectionService, Provider<RepositoryCollectionModelMappingService> repositoryCollectionModelMappingService) {
		this.collectionService = collectionService;
		this.repositoryCollectionModelMappingService = repositoryCollectionModelMappingService;
	}

	@Override
	public boolean supportsConfigurationType(Class<?> type) {
		return RepositoryCollectionModelMapping.class.isAssignableFrom(type);
	}

	@Override
	protected String createLabel(Object element) {
		// Linear scan with one mapping lookup per collection, so cost grows with the number of
		// collections. The first matching collection wins.
		for (RepositoryCollection collection : collectionService.get().list()) {
			Optional<RepositoryCollectionModelMapping> modelMapping = repositoryCollectionModelMappingService.get().getModelMapping(collection);
			// Collections without a mapping are skipped, and matching relies on the mapping's
			// equals.
			if (modelMapping.isPresent() && modelMapping.get().equals(element)) {
				return MessageFormat.format("Repository Collection Model Mapping for {0}", collection.getName());
			}
		}
		// Generic label used when no collection's mapping equals the element, including when the
		// list of collections is empty.
		return "Repository Collection Model Mapping";
	}

}
