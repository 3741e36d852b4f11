/*
 * A ConfigurationService over RepositoryCollection values that adds a lookup of the collection
 * enclosing a relative UUID, either as an Optional or by throwing NotFoundException.
 */
package com.selvovo.hub.collection;

import com.selvovo.hub.configuration.ConfigurationService;
import com.selvovo.hub.exceptions.NotFoundException;

import java.util.Optional;

public interface RepositoryCollectionService extends ConfigurationService<String, RepositoryCollection> {

	Optional<RepositoryCollection> findEnclosingCollection(String relativeUuid);

	RepositoryCollection findEnclosingCollectionChecked(String relativeUuid) throws NotFoundException;

}
