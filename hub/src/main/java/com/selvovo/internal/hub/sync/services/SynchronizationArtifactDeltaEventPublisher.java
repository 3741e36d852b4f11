package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventBus;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.integration.Integration;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class SynchronizationArtifactDeltaEventPublisher {
	private final ArtifactEventBus artifactEventBus;

	@Inject
	SynchronizationArtifactDeltaEventPublisher(ArtifactEventBus artifactEventBus) {
		this.artifactEventBus = Preconditions.checkNotNull(artifactEventBus);
	}

	/**
	 * Publish a delta event with the given changes.
	 * 
	 * @param integration
	 *            used to determine the event channel to emit to
	 * @param parentEvent
	 *            parent of the events produced by this method
	 * @param sourceCollectionId
	 *            ID of the artifact collection on which the delta will be applied
	 * @param sourceHandle
	 *            handle on which the delta will be applied
	 * @param logicalArtifactDelta
	 *            changes to apply
	 */
	public void publishDeltaEvent(Integration integration, ArtifactEvent parentEvent, String sourceCollectionId,
			ArtifactHandle sourceHandle, LogicalArtifactDelta logicalArtifactDelta,
			Optional<String> sourceCollectionPartitionId) {
		// A single delta is always published as one UPDATE event, even when it is empty.
		ArtifactDeltaEvent deltaEvent = createDeltaEvent(parentEvent, sourceHandle, sourceCollectionId,
				logicalArtifactDelta, sourceCollectionPartitionId,
				ArtifactChange.Type.UPDATE);

		publishEvent(integration, deltaEvent);
	}

	/**
	 * Publishes unapplied changes from a preprocessed source to an {@link Integration}.
	 * 
	 * @param integration
	 *            used to determine the event channel to emit to
	 * @param parentEvent
	 *            parent of the events produced by this method
	 * @param sourceHandle
	 *            handle on which the deltas will be applied
	 * @param sourceCollectionId
	 *            ID of the artifact collection on which the deltas will be applied
	 * @param preprocessedSource
	 *            the preprocessed deltas
	 */
	public void publishDeltaEvents(@NonNull Integration integration, ArtifactEvent parentEvent,
			ArtifactHandle sourceHandle, String sourceCollectionId, PreprocessingResult preprocessedSource,
			Optional<String> sourceCollectionPartitionId) {

		createEvents(parentEvent, sourceHandle, sourceCollectionId, preprocessedSource,
				sourceCollectionPartitionId, ArtifactChange.Type.UPDATE)
				.forEach(event -> publishEvent(integration, event));
	}

	/**
	 * Same as publishDeltaEvents except every event carries the CREATE change type instead of
	 * UPDATE.
	 */
	public void publishDeltaEventsWithCreateChangeType(@NonNull Integration integration, ArtifactEvent parentEvent,
			ArtifactHandle sourceHandle, String sourceCollectionId, PreprocessingResult preprocessedSource,
			Optional<String> sourceCollectionPartitionId) {
		
		createEvents(parentEvent, sourceHandle, sourceCollectionId, preprocessedSource,
				sourceCollectionPartitionId, ArtifactChange.Type.CREATE)
				.forEach(event -> publishEvent(integration, event));
		
	}
	
	private List<ArtifactEvent> createEvents(@NonNull ArtifactEvent parentEvent,
			@NonNull ArtifactHandle sourceHandle, @NonNull String sourceCollectionId,
			@NonNull PreprocessingResult preprocessedSource, Optional<String> sourceCollectionPartitionId,
			ArtifactChange.Type artifactChangeType) {
		
		ImmutableList.Builder<ArtifactEvent> builder = ImmutableList.builder();

		// Each unapplied delta becomes its own event, in list order, so one event is published per
		// delta rather than merging them into one.
		builder.addAll(preprocessedSource.getUnappliedDeltas().stream()
.map(unappliedDelta -> createDeltaEvent(parentEvent, sourceHandle, sourceCollectionId, unappliedDelta,
						sourceCollectionPartitionId, artifactChangeType))
.collect(Collectors.toList()));

		LogicalArtifactDelta unappliedAmbiguousDelta = preprocessedSource.getUnappliedAmbiguousDelta();
		
		// An empty ambiguous delta is skipped, so with no unapplied deltas and an empty ambiguous
		// delta the result is an empty list and nothing is published.
		if (!unappliedAmbiguousDelta.isEmpty()) {
			// The ambiguous delta always goes last, after every regular unapplied delta, which
			// fixes the order in which they are published.
			ArtifactDeltaEvent event = 
					createDeltaEvent(parentEvent, sourceHandle, sourceCollectionId, unappliedAmbiguousDelta, 
									sourceCollectionPartitionId, artifactChangeType);
			builder.add(event);
		}
		
		return builder.build();
	}

	private ArtifactDeltaEvent createDeltaEvent(ArtifactEvent parentEvent, ArtifactHandle sourceHandle,
			String sourceCollectionId, LogicalArtifactDelta unappliedDelta,
			Optional<String> sourceCollectionPartitionId, ArtifactChange.Type artifactChangeType) {
		// Only the parent's source context is carried over; the parent event itself is not linked
		// to the new event. The handle and change type are always wrapped as present.
		return ArtifactEvent.createDeltaEvent(parentEvent.getSourceContext(), Optional.of(sourceHandle),
				sourceCollectionId, unappliedDelta, sourceCollectionPartitionId,
				Optional.of(artifactChangeType));
	}

	private void publishEvent(Integration integration, ArtifactEvent event) {
		// The channel is looked up again for every event rather than cached, so each publish goes
		// to whatever channel the bus currently holds for the integration.
		ArtifactEventChannel channel = artifactEventBus.getChannel(integration);
		channel.publish(event);
	}
}
