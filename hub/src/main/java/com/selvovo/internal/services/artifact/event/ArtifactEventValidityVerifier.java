/*
 * Rejects artifact events that an integration does not expect. The event's collection must be one
 * of the integration's potential source collections, and when the event names a partition, that
 * partition must still be retrievable. Both failures raise InvalidArtifactEventException with a
 * formatted message.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.repository.exception.InvalidArtifactEventException;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactEventValidityVerifier {

	private final CollectionPartitionService collectionPartitionService;

	@Inject
	ArtifactEventValidityVerifier(CollectionPartitionService collectionPartitionService) {
		this.collectionPartitionService = checkNotNull(collectionPartitionService);
	}

	/**
	 * @throws InvalidArtifactEventException
	 *             if the integration does not expect artifact events with characteristics of the passed event
	 */
	public void verify(Integration integration, ArtifactEvent event) {
		checkNotNull(integration);
		checkNotNull(event);

		// The collection check runs first, so an event from an unexpected collection is reported
		// for that reason even if its partition is also gone.
		if (!integration.getPotentialSourceCollectionIds().contains(event.getCollectionId())) {
			throw new InvalidArtifactEventException(MessageFormat
					.format("Collection {0} is not a source of integration {1}",
							event.getCollectionId(), integration.getId()));
		}

		// Events without a partition id pass once the collection check succeeds.
		if (event.getCollectionPartitionId().isPresent()) {
			verifyCollectionPartition(integration, event);
		}
	}

	private void verifyCollectionPartition(Integration integration, ArtifactEvent event) {
		try {
			// Only the partition's existence is checked. The retrieved partition is discarded and
			// is not compared with the event's collection.
			collectionPartitionService.retrieve(event.getCollectionPartitionId().get());
		} catch (NotFoundException e) {
			// The NotFoundException is kept as the cause of the new exception.
			throw new InvalidArtifactEventException(
					MessageFormat.format("Project {0} is no longer part of collection {1} in integration {2}",
							event.getCollectionPartitionId().get(), event.getCollectionId(), integration.getId()), e);
		}
	}

}
