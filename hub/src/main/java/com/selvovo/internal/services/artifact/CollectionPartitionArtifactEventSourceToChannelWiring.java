/*
 * Connects event sources backed by collection partitions to an artifact event channel by handing
 * their partitions to the change detection service. The constructor passes
 * CollectionPartition.class to the base wiring. connectSources validates its inputs, unwraps each
 * source's configuration element into a partition list and forwards the whole list, the channel
 * and the search definitions in a single call.
 */
package com.selvovo.internal.services.artifact;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.services.artifact.event.ArtifactChangeDetectionService;
import com.selvovo.services.artifact.event.ArtifactEventSource;
import com.selvovo.services.artifact.event.ArtifactEventSourceToChannelWiring;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class CollectionPartitionArtifactEventSourceToChannelWiring extends ArtifactEventSourceToChannelWiring {

    private final ArtifactChangeDetectionService artifactChangeDetectionService;

    @Inject
    CollectionPartitionArtifactEventSourceToChannelWiring(ArtifactChangeDetectionService artifactChangeDetectionService) {
        super(CollectionPartition.class);
        this.artifactChangeDetectionService = artifactChangeDetectionService;
    }

    @Override
    public void connectSources(List<ArtifactEventSource> artifactEventSources,
            ArtifactEventChannel artifactEventChannel, Set<SearchDefinition> searchDefinitions) {
        Preconditions.checkNotNull(artifactEventSources);
        Preconditions.checkNotNull(artifactEventChannel);
        Preconditions.checkNotNull(searchDefinitions);
        // Empty source lists and empty search definition sets both fail with
        // IllegalArgumentException before any source is inspected.
        Preconditions.checkArgument(!artifactEventSources.isEmpty(),
                "Must have artifact event sources to connect to");
        Preconditions.checkArgument(!searchDefinitions.isEmpty(),
                "Must have a search definition to connect to");

        // The stream is fully collected before the service is called, so one source that fails the
        // supports check aborts the whole batch and nothing is registered.
        List<CollectionPartition> collectionPartitions = artifactEventSources.stream().map(source -> {
            Preconditions.checkArgument(supports(source));
            return (CollectionPartition) source.getConfigurationElement();
        }).collect(Collectors.toList());

        artifactChangeDetectionService.addCollectionPartitionsWithSearchDefinitions(collectionPartitions,
                artifactEventChannel,
                searchDefinitions);
    }
}
