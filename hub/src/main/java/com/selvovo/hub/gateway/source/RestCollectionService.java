/*
 * Configuration service for RestCollection keyed by String id. It adds a factory for new builders
 * and a lookup by path that declares NotFoundException and ConfigurationUnavailableException.
 */
package com.selvovo.hub.gateway.source;

import com.selvovo.hub.configuration.ConfigurationService;
import com.selvovo.hub.configuration.exceptions.ConfigurationUnavailableException;
import com.selvovo.hub.exceptions.NotFoundException;

public interface RestCollectionService extends ConfigurationService<String, RestCollection> {

	RestCollectionBuilder newRestCollectionBuilder();

	RestCollection retrieveByPath(String path) throws NotFoundException, ConfigurationUnavailableException;

}
