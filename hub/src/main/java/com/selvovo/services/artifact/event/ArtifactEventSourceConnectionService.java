/*
 * Extends the source listing service with two operations: connecting a list of sources, with a set
 * of search definitions, to a channel, and a yes/no test on a single source.
 */
package com.selvovo.services.artifact.event;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;

import java.util.List;
import java.util.Set;

public interface ArtifactEventSourceConnectionService extends ArtifactEventSourceService {

	void connectArtifactEventSourcesToChannel(List<ArtifactEventSource> sources,
			Set<SearchDefinition> searchDefinitions, ArtifactEventChannel channel);

	boolean isCollectionPartitionArtifactEventSourceWiring(ArtifactEventSource source);

}
