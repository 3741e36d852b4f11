/*
 * Connects synchronization processing to the integration processing lifecycle by passing the style
 * and sink to the base class. For each integration it creates a
 * SynchronizationArtifactEventSubscriber that receives the integration, the sink handed to
 * createSubscriber and this lifecycle's single aggregator.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.selvovo.hub.artifactevent.ArtifactEventSubscriber;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.services.integration.IntegrationProcessingServiceLifecycle;
import com.selvovo.services.integration.IntegrationSink;

public class SynchronizationServicesLifecycle extends IntegrationProcessingServiceLifecycle {

	protected final SynchronizationEventAggregator aggregator;

	public SynchronizationServicesLifecycle(IntegrationStyle style, SynchronizationIntegrationSink integrationSink,
			SynchronizationEventAggregator aggregator) {
		super(style, integrationSink);
		// A null aggregator makes construction fail with NullPointerException, before any
		// subscriber is created.
		this.aggregator = Preconditions.checkNotNull(aggregator);
	}

	@Override
	protected ArtifactEventSubscriber createSubscriber(Integration integration, IntegrationSink integrationSink) {
		return new SynchronizationArtifactEventSubscriber(integration, integrationSink, aggregator);
	}
}
