/*
 * Adds batch connection of event sources to a channel on top of the base event source service.
 * Each injected wiring is asked in turn whether it supports a source, and the first that does
 * becomes that source's wiring. A batch must resolve to exactly one wiring, which then receives
 * all the sources with the channel and the search definitions.
 */
package com.selvovo.internal.services.artifact;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.joint.artifacts.JointArtifactEventService;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;
import com.selvovo.services.artifact.event.ArtifactEventSource;
import com.selvovo.services.artifact.event.ArtifactEventSourceConnectionService;
import com.selvovo.services.artifact.event.ArtifactEventSourceProvider;
import com.selvovo.services.artifact.event.ArtifactEventSourceToChannelWiring;
import com.selvovo.services.integration.RoutingService;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
@RefreshOnProcessingRestart
public class DefaultArtifactEventSourceConnectionService extends DefaultArtifactEventSourceService implements
        ArtifactEventSourceConnectionService {

    private final ImmutableList<ArtifactEventSourceToChannelWiring> artifactEventSourceToChannelWirings;

    @Inject
    DefaultArtifactEventSourceConnectionService(RoutingService routingService,
            Set<ArtifactEventSourceProvider> artifactEventSourceProviders,
            HubContextService contextService,
            ArtifactJointService artifactJointService,
            RepositoryCollectionService repositoryCollectionService,
            CollectionPartitionService collectionPartitionService,
            JointArtifactEventService jointArtifactEventService,
            Set<ArtifactEventSourceToChannelWiring> artifactEventSourceToChannelWirings) {
        super(routingService,
                artifactEventSourceProviders,
                contextService,
                artifactJointService,
                repositoryCollectionService,
                collectionPartitionService, jointArtifactEventService);
        // An empty wiring set fails here. The copy keeps the injected set's iteration order, and
        // that order decides which wiring wins when more than one supports a source.
        Preconditions.checkArgument(!artifactEventSourceToChannelWirings.isEmpty());
        this.artifactEventSourceToChannelWirings = ImmutableList.copyOf(Preconditions
                .checkNotNull(artifactEventSourceToChannelWirings));
    }

    @Override
    public void connectArtifactEventSourcesToChannel(List<ArtifactEventSource> artifactEventSources,
            Set<SearchDefinition> searchDefinitions, ArtifactEventChannel artifactEventChannel) {
        Preconditions.checkNotNull(artifactEventSources, "Must provide artifactEventSource");
        Preconditions.checkNotNull(artifactEventChannel, "Must provide artifactEventChannel");

        // distinct relies on the wirings' equality. Three sources that all resolve to the
        // partition wiring give a list of size one. An empty source list gives size zero and fails
        // the state check, as do mixed wirings with size two. An unsupported source throws
        // IllegalArgumentException before that check is reached.
        List<ArtifactEventSourceToChannelWiring> wirings = artifactEventSources.stream()
                .map(source -> getWiringForSource(source))
                .distinct()
                .collect(Collectors.toList());
        Preconditions.checkState(wirings.size() == 1,
                "All artifact event sources for connecting must have the same wiring");

        wirings.get(0).connectSources(artifactEventSources,
                artifactEventChannel,
                searchDefinitions);
    }

    @Override
    public boolean isCollectionPartitionArtifactEventSourceWiring(ArtifactEventSource artifactEventSource) {
        // An unsupported source throws IllegalArgumentException instead of returning false.
        return getWiringForSource(
                artifactEventSource) instanceof CollectionPartitionArtifactEventSourceToChannelWiring;
    }

    /**
     * Linear scan that returns the first wiring whose supports check accepts the source.
     */
    private ArtifactEventSourceToChannelWiring getWiringForSource(ArtifactEventSource artifactEventSource) {
        for (ArtifactEventSourceToChannelWiring provider : artifactEventSourceToChannelWirings) {
            if (provider.supports(artifactEventSource)) {
                return provider;
            }
        }
        throw new IllegalArgumentException(MessageFormat
                .format("Unsupported event source: {0}", artifactEventSource));
    }
}
