/*
 * Records, per artifact event and collection partition, whether the container-link cache of that
 * partition has already been invalidated while events were being processed. The nested monitor
 * adds an event id to a concurrent set when processing starts, then removes it and clears that
 * event's table row when processing ends or fails. getContainerLinkCacheInvalidationState finds
 * the current event in the executor's participant context. The first query for a partition marks
 * the caller as the invalidator and every other in-progress event as covered by it, then returns
 * NOT_INVALIDATED so the caller performs the invalidation.
 */
package com.selvovo.internal.services;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.executor.HubExecutorContextService;
import com.selvovo.internal.services.artifact.event.ArtifactEventMonitor;

import java.util.Optional;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
class ArtifactEventCacheInvalidationService {
	private final HubExecutorContextService hubExecutorContextService;
	/**
	 * Ids of events between eventProcessingStarted and eventProcessed or eventProcessingFailed;
	 * trackCacheInvalidation reads it to mark those events for a partition.
	 */
	private final Set<String> currentlyProcessingEvents = Sets.newConcurrentHashSet();
	/**
	 * Row key is the event id and column key is the partition id; a missing cell means that event
	 * has not yet seen an invalidation for that partition.
	 */
	private final Table<Object, String, ArtifactEventCacheInvalidationState> eventIdToPartitionIdToInvalidationState = Tables
			.synchronizedTable(HashBasedTable.<Object, String, ArtifactEventCacheInvalidationState> create());

	/**
	 * Example: events E1 and E2 are in progress and E1 asks first for partition P, so it gets
	 * NOT_INVALIDATED and the table becomes (E1,P)=INVALIDATED_BY_CURRENT_EVENT,
	 * (E2,P)=INVALIDATED_BY_OTHER_EVENT. A later E1 call returns INVALIDATED_BY_CURRENT_EVENT and
	 * an E2 call returns INVALIDATED_BY_OTHER_EVENT. With no ArtifactEvent handle in the context,
	 * nothing is recorded and NOT_INVALIDATED is returned.
	 */
	public ArtifactEventCacheInvalidationState getContainerLinkCacheInvalidationState(CollectionPartition partition) {
		// Only the first element handle whose class is ArtifactEvent or a subtype is taken as the
		// current event.
		return hubExecutorContextService.getParticipantContext().stream()
				.flatMap(pc -> pc.getElementHandles().stream())
				.filter(h -> ArtifactEvent.class.isAssignableFrom(h.getElementClass())).map(ElementHandle::getId)
				.findFirst().map(currentEventId -> {
					// The lookup and the inserts run as one step under the table's lock, so two
					// callers cannot both find no cell and both get NOT_INVALIDATED.
					synchronized (eventIdToPartitionIdToInvalidationState) {
						return getCacheInvalidationState(currentEventId, partition).orElseGet(() -> {
							trackCacheInvalidation(currentEventId, partition);
							return ArtifactEventCacheInvalidationState.NOT_INVALIDATED;
						});
					}
				}).orElse(ArtifactEventCacheInvalidationState.NOT_INVALIDATED);
	}

	private Optional<ArtifactEventCacheInvalidationState> getCacheInvalidationState(Object eventId,
			CollectionPartition partition) {
		return Optional.ofNullable(eventIdToPartitionIdToInvalidationState.get(eventId, partition.getId()));
	}

	/**
	 * The current event's cell is written last, so it overwrites the INVALIDATED_BY_OTHER_EVENT
	 * mark the loop gives it when its id is in the processing set.
	 */
	private void trackCacheInvalidation(Object currentEventId, CollectionPartition partition) {
		currentlyProcessingEvents.forEach(currentlyProcessingEventId -> eventIdToPartitionIdToInvalidationState.put(
				currentlyProcessingEventId, partition.getId(),
				ArtifactEventCacheInvalidationState.INVALIDATED_BY_OTHER_EVENT));
		eventIdToPartitionIdToInvalidationState.put(currentEventId, partition.getId(),
				ArtifactEventCacheInvalidationState.INVALIDATED_BY_CURRENT_EVENT);
	}

	public ArtifactEventCacheInvalidationService(HubExecutorContextService hubExecutorContextService) {
		this.hubExecutorContextService = hubExecutorContextService;
	}

	enum ArtifactEventCacheInvalidationState {
		NOT_INVALIDATED, INVALIDATED_BY_CURRENT_EVENT, INVALIDATED_BY_OTHER_EVENT;

	}

	/**
	 * Keeps the service's processing set and table in step with the event lifecycle by writing the
	 * service's fields directly.
	 */
	@Component
	static class ArtifactEventCacheInvalidationArtifactEventMonitor extends ArtifactEventMonitor {
		private final ArtifactEventCacheInvalidationService artifactEventCacheInvalidationService;

		@Override
		public void eventProcessingStarted(ArtifactEventChannel channel, ArtifactEvent event,
				ArtifactEventStorageEntry artifactEventEntry) {
			artifactEventCacheInvalidationService.currentlyProcessingEvents.add(event.getId());
		}

		@Override
		public void eventProcessed(ArtifactEventChannel channel, ArtifactEvent event) {
			artifactEventCacheInvalidationService.currentlyProcessingEvents.remove(event.getId());
			// Clearing the whole row drops the event's state for every partition, so finished
			// events do not pile up and a reused id starts with no cells.
			artifactEventCacheInvalidationService.eventIdToPartitionIdToInvalidationState.row(event.getId()).clear();
		}

		@Override
		public void eventProcessingFailed(ArtifactEventChannel channel, ArtifactEvent event, RuntimeException error) {
			artifactEventCacheInvalidationService.currentlyProcessingEvents.remove(event.getId());
			// A failed event is cleaned up the same way as a processed one, so its stale marks
			// cannot affect later queries.
			artifactEventCacheInvalidationService.eventIdToPartitionIdToInvalidationState.row(event.getId()).clear();
		}

		public ArtifactEventCacheInvalidationArtifactEventMonitor(
				ArtifactEventCacheInvalidationService artifactEventCacheInvalidationService) {
			this.artifactEventCacheInvalidationService = artifactEventCacheInvalidationService;
		}
	}

}
