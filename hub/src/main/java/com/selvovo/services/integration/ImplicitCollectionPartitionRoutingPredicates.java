/*
 * Declares checks of whether a collection partition is implicitly routed in an integration, one
 * for the source side and one for the target side.
 */
package com.selvovo.services.integration;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.integration.Integration;

public interface ImplicitCollectionPartitionRoutingPredicates {

    boolean partitionImplicitlyRoutedInSource(Integration integration, CollectionPartition sourcePartition);

    boolean partitionImplicitlyRoutedInTarget(Integration integration, CollectionPartition targetPartition);
}
