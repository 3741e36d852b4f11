/*
 * Creates SearchDefinitions for a CollectionPartition: from the partition alone, from it together
 * with a RepositoryCollection, or as a standard partition search.
 */
package com.selvovo.hub.collection.artifacts.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;

public interface CollectionPartitionSearchDefinitionFactory {

    public SearchDefinition createSearchDefinition(CollectionPartition cp);
    
    public SearchDefinition createSearchDefinition(RepositoryCollection collection, CollectionPartition cp);

    public SearchDefinition createStandardPartitionSearchDefinition(CollectionPartition cp);
}
