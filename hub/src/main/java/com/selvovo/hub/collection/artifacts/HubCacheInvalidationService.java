/*
 * Declares cache invalidation at four scopes: a whole repository, one field of a repository, a
 * collection, and the container link cache of a partition, which alone reports a boolean.
 */
package com.selvovo.hub.collection.artifacts;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionPartition;

public interface HubCacheInvalidationService {

	void invalidateCache(ArtifactRepository repository);

	void invalidateCache(ArtifactRepository repository, Field<?> field);

	void invalidateCache(Collection collection);

	boolean invalidateContainerLinkCache(CollectionPartition partition);
}
