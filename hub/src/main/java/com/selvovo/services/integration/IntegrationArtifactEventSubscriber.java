/*
 * ArtifactEventSubscriber bound to one integration and one sink. Each of the four event callbacks
 * rejects a null event, then calls the sink's expandContext for the integration, then passes the
 * event to the sink handler matching its type, so context expansion always precedes handling.
 */
package com.selvovo.services.integration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.artifactevent.ArtifactChangeEvent;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventSubscriber;
import com.selvovo.hub.artifactevent.ArtifactNewEvent;
import com.selvovo.hub.artifactevent.ArtifactRemoveEvent;
import com.selvovo.hub.integration.Integration;

/**
 * Forwards artifact events for an integration to an integration sink.
 */
public class IntegrationArtifactEventSubscriber extends ArtifactEventSubscriber {
	private final Integration integration;
	private final IntegrationSink integrationSink;

	public IntegrationArtifactEventSubscriber(Integration integration, IntegrationSink integrationSink) {
		// Both references are checked once here, so the callbacks use them without further checks.
		this.integration = Preconditions.checkNotNull(integration, "Must provide an integration");
		this.integrationSink = Preconditions.checkNotNull(integrationSink, "Must provide an integrationSink");
	}

	@Override
	public void artifactChanged(ArtifactChangeEvent event) {
		checkEvent(event);
		// Called before every handler, including repeated events for the same integration.
		integrationSink.expandContext(integration);
		integrationSink.handleArtifactChanged(integration, event);
	}

	@Override
	public void artifactNew(ArtifactNewEvent event) {
		checkEvent(event);
		integrationSink.expandContext(integration);
		integrationSink.handleArtifactNew(integration, event);
	}

	@Override
	public void artifactDelta(ArtifactDeltaEvent event) {
		checkEvent(event);
		integrationSink.expandContext(integration);
		integrationSink.handleArtifactDelta(integration, event);
	}

	@Override
	public void artifactRemoved(ArtifactRemoveEvent event) {
		checkEvent(event);
		integrationSink.expandContext(integration);
		integrationSink.handleArtifactRemoved(integration, event);
	}

	protected Integration getIntegration() {
		return integration;
	}

	/**
	 * Throws NullPointerException with a message before the sink is touched, so a null event never
	 * reaches expandContext.
	 */
	private void checkEvent(ArtifactEvent event) {
		Preconditions.checkNotNull(event, "Must provide an event");
	}
}
