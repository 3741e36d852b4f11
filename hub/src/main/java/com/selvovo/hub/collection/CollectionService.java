package com.selvovo.hub.collection;

import com.selvovo.hub.configuration.ConfigurationService;

/**
 * CRUD operations for collections.
 */
public interface CollectionService extends ConfigurationService<String, Collection> {
}
