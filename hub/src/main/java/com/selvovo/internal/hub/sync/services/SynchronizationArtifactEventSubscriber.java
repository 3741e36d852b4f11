/*
 * Connects synchronization to the generic integration event subscriber: event aggregation is
 * passed straight to the injected SynchronizationEventAggregator, and observed-artifact events go
 * to the synchronization sink. The constructor hands the sink to the superclass and also keeps a
 * typed reference to it, so observe handling can call the sink's synchronization-specific methods.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventAggregation;
import com.selvovo.hub.artifactevent.ArtifactEventAggregator;
import com.selvovo.hub.artifactevent.ArtifactEvents;
import com.selvovo.hub.artifactevent.ArtifactObserveEvent;
import com.selvovo.hub.artifactevent.ArtifactObserveEventSubscriber;
import com.selvovo.hub.integration.Integration;
import com.selvovo.services.integration.IntegrationArtifactEventSubscriber;
import com.selvovo.services.integration.IntegrationSink;

class SynchronizationArtifactEventSubscriber extends IntegrationArtifactEventSubscriber
		implements ArtifactEventAggregator, ArtifactObserveEventSubscriber {

	private final SynchronizationIntegrationSink sink;
	private final SynchronizationEventAggregator aggregator;

	SynchronizationArtifactEventSubscriber(Integration integration, IntegrationSink integrationSink,
			SynchronizationEventAggregator aggregator) {
		super(integration, integrationSink);

		// Any other sink type fails here with IllegalArgumentException, so the cast below cannot
		// throw.
		Preconditions.checkArgument(integrationSink instanceof SynchronizationIntegrationSink);

		sink = SynchronizationIntegrationSink.class.cast(integrationSink);
		this.aggregator = Preconditions.checkNotNull(aggregator);
	}

	@Override
	public ArtifactEventAggregation aggregate(ArtifactEvents channelArtifactEvents, ArtifactEvent event) {
		return aggregator.aggregate(channelArtifactEvents, event);
	}

	@Override
	public void artifactObserved(ArtifactObserveEvent event) {
		Preconditions.checkNotNull(event);
		// The sink's context is expanded for this integration before the event is handled, and
		// both calls receive the same integration.
		sink.expandContext(getIntegration());
		sink.handleArtifactObserved(getIntegration(), event);
	}
}
