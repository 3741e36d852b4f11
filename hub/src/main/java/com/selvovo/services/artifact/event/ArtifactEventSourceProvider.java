/*
 * Abstract base whose subclasses list event sources for a model id, for a collection id, or for a
 * collection partition.
 */
package com.selvovo.services.artifact.event;

import java.util.List;

public abstract class ArtifactEventSourceProvider {

	public abstract List<ArtifactEventSource> listSourcesOfModel(String artifactModelId);

	public abstract List<ArtifactEventSource> listSourcesProvidedByCollection(String integrableCollectionId);

	public abstract List<ArtifactEventSource> listSourcesProvidedByCollectionPartition(String integrableCollectionId);

}
