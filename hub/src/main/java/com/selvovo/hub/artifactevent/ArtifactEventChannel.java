package com.selvovo.hub.artifactevent;

import com.selvovo.hub.integration.Integration;

public interface ArtifactEventChannel {
	String getId();

	Integration getIntegration();

	void publish(ArtifactEvent event);

	/**
	 * Sometimes an event must take priority over other events. In these cases, use this method instead of
	 * {@link #publish(ArtifactEvent)}.
	 */
	void publishWithPrioritization(ArtifactEvent event);

	void subscribe(ArtifactEventSubscriber subscriber);

	/**
	 * Asks the channel to process queued events; the work may run later instead of inside this
	 * call.
	 */
	void scheduleProcessing();

	void stop();
}
