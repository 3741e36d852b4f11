/*
 * Spring-managed CollectionService built on AbstractConfigurationService. It hands the injected
 * ConfigurationManagementService and the Collection class to the base service and keys each
 * configuration by its String id.
 */
package com.selvovo.internal.hub.collection;

import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.configuration.AbstractConfigurationService;
import com.selvovo.hub.configuration.ConfigurationManagementService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultCollectionService extends AbstractConfigurationService<String, Collection> implements CollectionService {

    @Inject
    DefaultCollectionService(ConfigurationManagementService configurationManagementService) {
        super(configurationManagementService, Collection.class);
    }

    @Override
    protected String getId(Collection configuration) {
        return configuration.getId();
    }

}
