/*
 * Declares a lookup of the container link for a target artifact handle within a collection
 * partition's hierarchy.
 */
package com.selvovo.services.integration;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;

public interface ContainerLinkProvider {

	ContainerLink findContainerInHierarchy(ArtifactHandle target, CollectionPartition collectionPartition);
}
