/*
 * Configuration service for RepositoryCollectionModelMapping keyed by String id, with an added
 * lookup of the mapping for a given collection that may find none.
 */
package com.selvovo.hub.collection.mapping;

import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.configuration.ConfigurationService;

import java.util.Optional;

public interface RepositoryCollectionModelMappingService
		extends ConfigurationService<String, RepositoryCollectionModelMapping> {

	Optional<RepositoryCollectionModelMapping> getModelMapping(RepositoryCollection collection);

}
