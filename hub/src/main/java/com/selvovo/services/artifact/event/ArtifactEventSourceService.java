/*
 * Lists event sources by model id, by collection, or as the sources routed for an integration.
 */
package com.selvovo.services.artifact.event;

import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.integration.Integration;

import java.util.List;

public interface ArtifactEventSourceService {

	List<ArtifactEventSource> listSourcesOfModel(String modelId);

	List<ArtifactEventSource> listSourcesProvidedByCollection(Collection collection);

	List<ArtifactEventSource> listRoutedSourcesForIntegration(Integration integration);

}
