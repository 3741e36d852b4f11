package com.selvovo.hub.gateway.source;

import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;

/**
 * Publishes events and registrations for a REST collection onto an artifact event channel.
 */
public interface RestCollectionChangeDetectionService {

	/**
	 * Raise a new event to the channel
	 * 
	 * @param restCollection
	 * @param event
	 * @throws EventPublishingException
	 *             if the event cannot be published
	 */
	void raiseNewEvent(RestCollection restCollection, LogicalArtifact event) throws EventPublishingException;

	/**
	 * Raise adding of a new restCollection to a channel
	 * 
	 * @param restCollection
	 * @param artifactEventChannel
	 */
	void addRestCollection(RestCollection restCollection, ArtifactEventChannel artifactEventChannel);

}
