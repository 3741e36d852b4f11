/*
 * Delivers logical artifacts posted to a REST collection to every event channel registered for
 * that collection's id. addRestCollection records a channel under the id. raiseNewEvent takes a
 * snapshot of that id's channels and publishes one new event to each channel. Each event carries a
 * context built from the collection and that channel's integration. One lock guards the shared
 * multimap across both methods.
 */
package com.selvovo.internal.hub.gateway.source;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.artifactevent.ArtifactNewEvent;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.gateway.source.EventPublishingException;
import com.selvovo.hub.gateway.source.RestCollection;
import com.selvovo.hub.gateway.source.RestCollectionChangeDetectionService;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
@RefreshOnProcessingRestart
public class DefaultRestCollectionChangeDetectionService implements RestCollectionChangeDetectionService {
    private final Object lock = new Object();
    /**
     * ArrayListMultimap keeps duplicate entries, so registering the same channel twice for an id
     * makes raiseNewEvent publish to it twice.
     */
    private final Multimap<String, ArtifactEventChannel> channelsByRestCollectionId = ArrayListMultimap.create();
    private final HubContextService contextService;

    @Inject
    DefaultRestCollectionChangeDetectionService(HubContextService contextService) {
        this.contextService = checkNotNull(contextService);
    }

    @Override
    public void raiseNewEvent(RestCollection restCollection, LogicalArtifact logicalArtifact) {
        checkNotNull(restCollection, "Must provide restCollection");
        checkNotNull(logicalArtifact, "Must provide logicalArtifact");
        List<ArtifactEventChannel> channels;
        synchronized (lock) {
            // The channels are copied under the lock and published outside it. Registrations made
            // during publishing therefore don't change the loop, and publish calls never hold the
            // lock.
            channels = ImmutableList.copyOf(channelsByRestCollectionId.get(restCollection.getId()));
        }
        // If no channel is registered for the id, nothing is published and the caller gets an
        // EventPublishingException telling it to retry later.
        if (channels.isEmpty()) {
            throw new EventPublishingException("The event cannot be processed at the moment. Please retry again later.");
        }
        for (ArtifactEventChannel channel : channels) {
            // A fresh context is built for each channel because each channel carries its own
            // integration.
            HubContext channelContext = contextService.create(restCollection, channel.getIntegration());
            ArtifactNewEvent artifactEvent = ArtifactEvent.createNewEvent(channelContext, restCollection.getId(),
                    logicalArtifact);
            channel.publish(artifactEvent);
        }
    }

    @Override
    public void addRestCollection(RestCollection restCollection, ArtifactEventChannel channel) {
        checkNotNull(restCollection, "Must provide restCollection");
        checkNotNull(channel, "Must provide channel");
        synchronized (lock) {
            channelsByRestCollectionId.put(restCollection.getId(), channel);
        }
    }
}
