/*
 * Declares how one artifact is created in an external system from a route target, a logical
 * artifact, deferred changes, a mapping, a field flow, an integration and the event that caused
 * the creation.
 */
package com.selvovo.services.collection;

import com.selvovo.artifacts.exceptions.ArtifactValidationException;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.services.integration.EntityFieldFlow;

import java.util.List;

/**
 * A service that knows how to create an artifact in an external system.
 */
public interface ArtifactCreationService {

    /**
     * Implementations return the created handle with at least one delta, because
     * ArtifactCreationResult rejects an empty delta list. Validation problems are reported as
     * ArtifactValidationException.
     */
    ArtifactCreationResult createArtifact(RouteTarget routeTarget, LogicalArtifact artifactToSend,
            List<LogicalArtifactDelta> deferredChanges, ArtifactAndModelMapping mapping,
            EntityFieldFlow entityFieldFlow, Integration integration, ArtifactEvent causalEvent)
            throws ArtifactValidationException;
}
