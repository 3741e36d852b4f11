/*
 * Manages the processing of integrations of one style. On start, and only when the license is
 * valid, it subscribes each enabled integration's event channel and connects that integration's
 * REST event sources. It then passes the list of integrations to the retrying connector to connect
 * partition event sources asynchronously. Channels obtained at start are kept in startedChannels,
 * which is the state shared between start and stop. startedChannels is wrapped by
 * Collections.synchronizedList, so its add, forEach and clear calls lock the list.
 */
package com.selvovo.services.integration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.artifactevent.ArtifactEventBus;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.artifactevent.ArtifactEventSubscriber;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.IntegrationServiceLifecycle;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.license.LicenseValidationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * Provides standard lifecycle for integration processing.
 * 
 * When the license is valid, ArtifactEventChannels are looked up and stored for integrations that: 1) match the style supplied to this
 * service lifecycle, and 2) are enabled.
 * 
 * Upon start, each channel is subscribed to with a subscriber created by {@link #createSubscriber(Integration, IntegrationSink)}, which
 * subclasses may override. Upon stop, channels are stopped.
 */
public class IntegrationProcessingServiceLifecycle implements IntegrationServiceLifecycle {

    @Inject
    private ArtifactEventBus eventBus;

    @Inject
    private IntegrationService integrationService;

    @Inject
    private IntegrationArtifactEventSourceConnectionService integrationArtifactEventSourceConnectionService;

    @Inject
    private RetryingIntegrationArtifactEventSourceConnector retryingIntegrationArtifactEventSourceConnector;

    @Inject
    private LicenseValidationService licenseValidationService;

    private final IntegrationSink integrationSink;
    private final IntegrationStyle style;
    /**
     * After stopping, stop clears this list, so a second stop does nothing and a later start
     * begins empty.
     */
    private final List<ArtifactEventChannel> startedChannels = Collections
            .synchronizedList(new ArrayList<ArtifactEventChannel>());

    public IntegrationProcessingServiceLifecycle(IntegrationStyle style, IntegrationSink integrationSink) {
        this.style = Preconditions.checkNotNull(style, "Must provide style");
        this.integrationSink = Preconditions.checkNotNull(integrationSink, "Must provide integrationSink");
    }

    public IntegrationStyle getStyle() {
        return style;
    }

    /**
     * This is the subclass hook. Returning null here makes the private createSubscriber below
     * throw.
     */
    protected ArtifactEventSubscriber createSubscriber(Integration integration, IntegrationSink integrationSink) {
        return new IntegrationArtifactEventSubscriber(integration, integrationSink);
    }

    @Override
    public void start() {
        // With an invalid license nothing is subscribed or connected, and startedChannels stays
        // unchanged.
        if (licenseValidationService.isLicenseValid()) {
            List<Integration> integrations = getEnabledIntegrationsWithStyle();
            integrations.forEach(this::subscribeToChannelAndConnectRestEventSources);
            if (!integrations.isEmpty()) {
                // The async connector is called only when at least one integration matched.
                retryingIntegrationArtifactEventSourceConnector.connectPartitionEventSourcesAsync(integrations);
            }
        }
    }

    @Override
    public void stop() {
        startedChannels.forEach(ArtifactEventChannel::stop);
        startedChannels.clear();
    }

    private List<Integration> getEnabledIntegrationsWithStyle() {
        return integrationService.listIntegrationsWithStyle(style).stream()
                .filter(Integration::isEnabled).collect(Collectors.toList());
    }

    private void subscribeToChannelAndConnectRestEventSources(Integration integration) {
        ArtifactEventChannel channel = eventBus.getChannel(integration);
        // The channel is recorded before subscribe and connect run, so stop still stops it if
        // either of them throws.
        startedChannels.add(channel);
        channel.subscribe(createSubscriber(integration));
        integrationArtifactEventSourceConnectionService.connectRestEventSourcesToChannel(integration, channel);
    }

    private ArtifactEventSubscriber createSubscriber(Integration integration) {
        // Turns a null from an overriding createSubscriber into a NullPointerException with a
        // message, instead of subscribing null.
        return Preconditions.checkNotNull(createSubscriber(integration, integrationSink), "Expected a subscriber");
    }

}
