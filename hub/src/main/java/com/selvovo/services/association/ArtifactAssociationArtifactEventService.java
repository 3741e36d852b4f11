/*
 * Walks association pairs and publishes a "propagate all fields" change event for each side of
 * each pair, or for a single artifact named by the caller. Pairs are read page by page through the
 * inner iterable, which calls the pair storage service with the caller's filter. Each event is
 * built by the factory and gets any extra hub context for its artifact attached. It is then handed
 * to the processing executor, so publishing to the integration's channel happens asynchronously,
 * after the public method has returned.
 */
package com.selvovo.services.association;

import com.selvovo.hub.artifact.ArtifactHubContextService;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventBus;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.association.ArtifactAssociationPair;
import com.selvovo.hub.association.ArtifactAssociationPairFilter;
import com.selvovo.hub.association.ArtifactAssociationPairStorageService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.lifecycle.ProcessingServiceExecutorService;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.hub.storage.StorageServiceIterable;
import com.selvovo.internal.services.artifact.event.ArtifactEventFactory;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Service responsible for processing artifacts and publishing {@link ArtifactEvent artifact events} for values in those
 * artifacts.
 */
@Component
public class ArtifactAssociationArtifactEventService {

	private final ArtifactAssociationPairStorageService pairStorageService;
	private final ArtifactEventBus eventBus;
	private final ArtifactEventFactory artifactEventFactory;
	private final ProcessingServiceExecutorService processingServiceExecutorService;
	private final ArtifactHubContextService artifactHubContextService;

	/**
	 * Lazily lists pairs matching the filter; as a non-static inner class it reads the enclosing
	 * service's pair storage field when a page is requested.
	 */
	private class ArtifactAssociationPairIterable extends StorageServiceIterable<ArtifactAssociationPair> {

		/**
		 * Each storage call asks for at most 200 pairs at once.
		 */
		private static final int PAGE_SIZE = 200;
		private final ArtifactAssociationPairFilter filter;

		ArtifactAssociationPairIterable(ArtifactAssociationPairFilter filter) {
			super(PAGE_SIZE);
			this.filter = filter;
		}

		@Override
		protected Page<ArtifactAssociationPair> fetchPage(int offset, int pageSize) {
			return pairStorageService.list(offset, pageSize, filter);
		}
	}

	@Inject
	ArtifactAssociationArtifactEventService(ArtifactAssociationPairStorageService pairStorageService,
			ArtifactEventBus eventBus, ArtifactEventFactory artifactEventFactory,
			ProcessingServiceExecutorService processingServiceExecutorService,
			ArtifactHubContextService artifactHubContextService) {
		this.pairStorageService = pairStorageService;
		this.eventBus = eventBus;
		this.artifactEventFactory = artifactEventFactory;
		this.processingServiceExecutorService = processingServiceExecutorService;
		this.artifactHubContextService = artifactHubContextService;
	}

	/**
	 * Generates and publishes {@link ArtifactEvent artifact events} for all values in associated artifacts, regardless
	 * of field mappings.
	 * 
	 * @param filter
	 *            identifies the pairs to generate change events for.
	 */
	public void generateAndPublishArtifactChangeEventsWithPropagateAllFields(ArtifactAssociationPairFilter filter) {
		// Further pages are fetched as iteration proceeds, so events for early pairs are submitted
		// before later pages are read.
		for (ArtifactAssociationPair pair : new ArtifactAssociationPairIterable(filter)) {
			generateAndPublishArtifactChangeEventsWithPropagateAllFieldsForPair(pair);
		}
	}

	/**
	 * Generates and publishes {@link ArtifactEvent artifact events} for all values in an associated artifact, regardless
	 * of field mappings.
	 * 
	 * @param pair
	 *            the pair to perform the update for.
	 */
	public void generateAndPublishArtifactChangeEventsWithPropagateAllFieldsForPair(ArtifactAssociationPair pair) {
		// A pair without an integration produces no events, because the event channel is chosen
		// per integration.
		Optional<Integration> integration = pair.getIntegration();

		integration.ifPresent((i) -> {
			// The artifact side is handled before the associated side. Both use the pair's one
			// integration but their own partition.
			generateAndPublishArtifactChangeEventsWithPropagateAllFieldsForArtifact(i, pair.getArtifactHandle(),
					pair.getArtifactCollectionPartition());
			generateAndPublishArtifactChangeEventsWithPropagateAllFieldsForArtifact(i,
					pair.getAssociatedArtifactHandle(), pair.getAssociatedArtifactCollectionPartition());
		});
	}

	private void generateAndPublishArtifactChangeEventsWithPropagateAllFieldsForArtifact(Integration integration,
			ArtifactHandleWithSummary artifactHandleWithSummary, Optional<CollectionPartition> collectionPartition) {
		// A side with no collection partition is skipped, so a pair yields zero, one or two
		// events.
		collectionPartition.ifPresent((partition) -> {
			ArtifactEvent event = artifactEventFactory.createChangeEventWithPropagateAllFields(integration,
					artifactHandleWithSummary.getArtifactHandle(), partition.getId());

			// The returned event is kept because the extra context is attached through the value
			// that withAdditionalSourceContext returns.
			event = addAdditionalSourceContext(artifactHandleWithSummary, event);

			publishEvent(integration, event);
		});
	}

	/**
	 * Publishes an {@link ArtifactEvent artifact event} for all values in an associated artifact, regardless of field
	 * mappings.
	 */
	public void publishArtifactChangeEventWithPropagateAllFields(Integration integration,
			ArtifactHandleWithSummary artifactHandleWithSummary, String collectionPartitionId) {
		// Here the caller supplies the partition id directly, so no partition presence check is
		// made.
		ArtifactEvent event = artifactEventFactory.createChangeEventWithPropagateAllFields(integration,
				artifactHandleWithSummary.getArtifactHandle(), collectionPartitionId);

		event = addAdditionalSourceContext(artifactHandleWithSummary, event);

		publishEvent(integration, event);
	}

	private ArtifactEvent addAdditionalSourceContext(ArtifactHandleWithSummary artifactHandleWithSummary,
			ArtifactEvent event) {
		// Context is looked up by the bare artifact handle. When none is created, the event is
		// returned unchanged.
		Optional<HubContext> additionalHubContext = artifactHubContextService.createContext(artifactHandleWithSummary
				.getArtifactHandle());
		if (additionalHubContext.isPresent()) {
			return event.withAdditionalSourceContext(additionalHubContext.get());
		}
		return event;
	}

	private void publishEvent(Integration integration, ArtifactEvent event) {
		// Channel lookup and publishing run inside the submitted task, so errors there surface in
		// the executor rather than to the caller; the true result only gives the task a return
		// value.
		processingServiceExecutorService.submit(() -> {
			ArtifactEventChannel channel = eventBus.getChannel(integration);
			channel.publishWithPrioritization(event);
			return true;
		});
	}
}
