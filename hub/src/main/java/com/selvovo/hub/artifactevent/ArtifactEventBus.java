/*
 * Looks up event channels, either the one for an Integration or, if found, one by channel id.
 */
package com.selvovo.hub.artifactevent;

import com.selvovo.hub.integration.Integration;

import java.util.Optional;

public interface ArtifactEventBus {
	public ArtifactEventChannel getChannel(Integration integration);

	public Optional<ArtifactEventChannel> getChannel(String channelId);

}
