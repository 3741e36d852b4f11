/*
 * Connects REST collection event sources to an event channel by handing each source's collection,
 * together with the channel, to the change-detection service's addRestCollection.
 */
package com.selvovo.internal.hub.gateway.source;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.gateway.source.RestCollection;
import com.selvovo.hub.gateway.source.RestCollectionChangeDetectionService;
import com.selvovo.services.artifact.event.ArtifactEventSource;
import com.selvovo.services.artifact.event.ArtifactEventSourceToChannelWiring;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RestArtifactEventSourceToChannelWiring extends ArtifactEventSourceToChannelWiring {
    private final RestCollectionChangeDetectionService artifactChangeDetectionService;

    @Inject
    RestArtifactEventSourceToChannelWiring(RestCollectionChangeDetectionService artifactChangeDetectionService) {
        // Declares RestCollection as the configuration element type this wiring works with.
        super(RestCollection.class);
        Preconditions.checkNotNull(this.artifactChangeDetectionService = artifactChangeDetectionService);
    }

    @Override
    public void connectSources(List<ArtifactEventSource> artifactEventSources,
            ArtifactEventChannel artifactEventChannel, Set<SearchDefinition> searchDefinitions) {

        Preconditions.checkNotNull(artifactEventSources);
        Preconditions.checkNotNull(artifactEventChannel);
        // Null source lists, null channels and empty source lists are rejected before anything is
        // registered.
        Preconditions.checkArgument(!artifactEventSources.isEmpty(), "Must have artifact event sources to connect to");

        artifactEventSources.forEach(source -> {
            // Sources are checked one at a time, so if a later source is unsupported, earlier ones
            // have already been added when the exception is thrown. The cast below is reached only
            // after supports passes.
            Preconditions.checkArgument(supports(source));
            artifactChangeDetectionService.addRestCollection((RestCollection) source.getConfigurationElement(),
                    artifactEventChannel);
        });
    }

}
