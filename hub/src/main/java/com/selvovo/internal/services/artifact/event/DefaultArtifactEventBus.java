/*
 * Keeps one event channel per integration id, created lazily through the channel factory and
 * cached for the life of this bean. getChannel(Integration) creates the channel on first request.
 * getChannel(String) only looks a channel up and never creates one. Both access the cache while
 * holding its lock.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.artifactevent.ArtifactEventBus;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
@RefreshOnProcessingRestart
class DefaultArtifactEventBus implements ArtifactEventBus {
    /**
     * A HashMap keyed by integration id. It is not thread-safe by itself, so every read and write
     * synchronizes on this map.
     */
    private final Map<String, DefaultArtifactEventChannel> channelById = new HashMap<>();

    private final DefaultArtifactEventChannelFactory channelFactory;

    @Inject
    DefaultArtifactEventBus(DefaultArtifactEventChannelFactory channelFactory) {
        this.channelFactory = checkNotNull(channelFactory);
    }

    @Override
    public ArtifactEventChannel getChannel(Integration integration) {
        checkNotNull(integration, "Must provide an integration");
        String channelId = integration.getId();
        DefaultArtifactEventChannel channel;
        // The lookup, creation and insertion happen under one lock, so concurrent callers asking
        // for the same id receive the same channel instance. A later Integration object with an
        // already cached id gets the channel built from the first one.
        synchronized (channelById) {
            DefaultArtifactEventChannel existingChannel = channelById.get(channelId);
            if (existingChannel == null) {
                existingChannel = createChannel(integration);
                channelById.put(channelId, existingChannel);
            }
            channel = existingChannel;
        }
        return channel;
    }

    @Override
    public Optional<ArtifactEventChannel> getChannel(String channelId) {
        checkNotNull(channelId, "Must provide channelId");
        synchronized (channelById) {
            ArtifactEventChannel channel = channelById.get(channelId);
            return Optional.ofNullable(channel);
        }
    }

    private DefaultArtifactEventChannel createChannel(Integration integration) {

        return this.channelFactory.create(integration);
    }

}
