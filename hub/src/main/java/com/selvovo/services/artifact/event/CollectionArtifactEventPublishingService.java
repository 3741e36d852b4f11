/*
 * Declares one operation that publishes artifact change events for a collection under an
 * integration, propagating all fields.
 */
package com.selvovo.services.artifact.event;

import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.integration.Integration;

public interface CollectionArtifactEventPublishingService {
    void publishArtifactChangeEventWithPropagateAllFields(final Integration integration, final RepositoryCollection collection);
}
