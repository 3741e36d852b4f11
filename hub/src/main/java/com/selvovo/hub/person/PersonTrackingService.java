package com.selvovo.hub.person;

import com.selvovo.artifacts.Entity;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;

import java.util.Optional;

/**
 * Declares a single operation that takes a source entity, an integration, an optional mapping
 * reference and an optional collection partition, named for adding all persons.
 */
public interface PersonTrackingService {
	void addAllPersons(Entity source, Integration integration, Optional<ArtifactAndModelMapping> mappingReference,
					   Optional<CollectionPartition> collectionPartition);
}
