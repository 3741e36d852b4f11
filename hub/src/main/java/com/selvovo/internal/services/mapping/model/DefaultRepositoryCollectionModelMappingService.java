/*
 * Stores repository collection model mappings through the generic configuration service, keyed by
 * each mapping's own id. getModelMapping follows a collection's model mapping id to the stored
 * mapping.
 */
package com.selvovo.internal.services.mapping.model;

import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMapping;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMappingService;
import com.selvovo.hub.configuration.AbstractConfigurationService;
import com.selvovo.hub.configuration.ConfigurationManagementService;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultRepositoryCollectionModelMappingService extends
        AbstractConfigurationService<String, RepositoryCollectionModelMapping> implements
        RepositoryCollectionModelMappingService {

    @Inject
    public DefaultRepositoryCollectionModelMappingService(ConfigurationManagementService configurationManagementService) {
        super(configurationManagementService, RepositoryCollectionModelMapping.class);
    }

    @Override
    protected String getId(RepositoryCollectionModelMapping configuration) {
        return configuration.getId();
    }

    @Override
    public Optional<RepositoryCollectionModelMapping> getModelMapping(RepositoryCollection collection) {
        Preconditions.checkNotNull(collection, "Must provide a collection");
        // A collection without a model mapping id yields empty without calling retrieve; a null
        // result from retrieve also ends up empty through map.
        return Optional.ofNullable(collection.getModelMappingId()).map(this::retrieve);
    }

}
