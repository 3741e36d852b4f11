/*
 * Subscribes to one integration's artifact events, passing observe events to a time-tracking sink
 * and merging queued worklog delta events for the same artifact. When more than one event is
 * pending for an artifact, the delta events are grouped by worklog key. Each group of two or more
 * is replaced by one new delta event whose single worklog carries the summed duration; that event
 * is built from the stored artifact with its worklogs cleared. Non-delta events are not merged;
 * the first pending event stands in for the whole list. The sink must be a TimeTrackingSink, and
 * the constructor checks this.
 */
package com.selvovo.internal.hub.sync.timetracking;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventAggregation;
import com.selvovo.hub.artifactevent.ArtifactEventAggregation.ArtifactEventWithError;
import com.selvovo.hub.artifactevent.ArtifactEventAggregator;
import com.selvovo.hub.artifactevent.ArtifactEvents;
import com.selvovo.hub.artifactevent.ArtifactObserveEvent;
import com.selvovo.hub.artifactevent.ArtifactObserveEventSubscriber;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.artifactmodel.LogicalWorklogsDelta;
import com.selvovo.hub.integration.Integration;
import com.selvovo.internal.hub.sync.timetracking.WorklogAggregator.WorklogKey;
import com.selvovo.services.integration.IntegrationArtifactEventSubscriber;
import com.selvovo.services.integration.IntegrationSink;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class TimeTrackingArtifactEventSubscriber extends IntegrationArtifactEventSubscriber implements
		ArtifactEventAggregator, ArtifactObserveEventSubscriber {

	private final ArtifactStorageService artifactStorageService;
	private final TimeTrackingSink sink;

	public TimeTrackingArtifactEventSubscriber(ArtifactStorageService artifactStorageService, Integration integration,
			IntegrationSink integrationSink) {
		super(integration, integrationSink);
		// Any other sink kind is rejected here, so the cast on the next line cannot fail.
		Preconditions.checkArgument(integrationSink instanceof TimeTrackingSink,
				"IntegrationSink must be an instance of TimeTrackingSink");
		this.sink = TimeTrackingSink.class.cast(integrationSink);
		this.artifactStorageService = Preconditions.checkNotNull(artifactStorageService);
	}

	@Override
	public void artifactObserved(ArtifactObserveEvent event) {
		Preconditions.checkNotNull(event);
		// The context is expanded before the event is handed to the sink, and both calls get the
		// same integration.
		sink.expandContext(getIntegration());
		sink.handleArtifactObserved(getIntegration(), event);
	}

	@Override
	public ArtifactEventAggregation aggregate(ArtifactEvents channelArtifactEvents, ArtifactEvent event) {
		Preconditions.checkNotNull(channelArtifactEvents);
		Preconditions.checkNotNull(event);

		// An event without an artifact handle, or an artifact with only one pending event, gives
		// an empty aggregation, so nothing is merged.
		if (event.getArtifactHandle().isPresent()) {
			List<ArtifactEvent> events = channelArtifactEvents.list(event.getArtifactHandle().get());
			if (events.size() > 1) {
				return aggregate(event, events);
			}
		}

		return ArtifactEventAggregation.empty();
	}

	private ArtifactEventAggregation aggregate(ArtifactEvent event, List<ArtifactEvent> events) {
		// Only the triggering event's type decides the path; the whole pending list is passed on,
		// and the grouping step later keeps only its delta events.
		if (event instanceof ArtifactDeltaEvent) {
			return aggregate(events);
		} else {
			// can not aggregate, just return the first event
			return ArtifactEventAggregation.create(events,
					ImmutableList.of(new ArtifactEventWithError(events.get(0))));
		}
	}

	/**
	 * Originals are every event in a group of two or more with the same worklog key, and
	 * replacements are one event per such group. Groups of one appear in neither list, so those
	 * events are left as they are.
	 */
	private ArtifactEventAggregation aggregate(List<ArtifactEvent> allEventsForArtifact) {
		Multimap<WorklogKey, ArtifactDeltaEvent> keyToDelta = Multimaps.index(
				FluentIterable.from(allEventsForArtifact).filter(ArtifactDeltaEvent.class).toList(),
				new Function<ArtifactDeltaEvent, WorklogKey>() {

					@Override
					public WorklogKey apply(@Nullable ArtifactDeltaEvent input) {
						ArtifactDeltaEvent deltaEvent = Preconditions.checkNotNull(input);
						// Every delta must change the worklogs field and carry exactly one
						// worklog; otherwise an IllegalStateException escapes from the indexing
						// and the whole aggregation fails.
						checkWorklogFieldInChangedFields(deltaEvent.getDelta());
						LogicalWorklogsDelta worklogsDelta = deltaEvent.getDelta().getWorklogsDelta();
						List<Worklog> deltaLogs = worklogsDelta.getDeltaAsWorklogs();
						Preconditions.checkState(deltaLogs.size() == 1);
						Worklog worklog = deltaLogs.get(0);
						return new WorklogKey(worklog);
					}
				});

		List<ArtifactEvent> originalEvents = new ArrayList<>();
		List<ArtifactEvent> replacementEvents = new ArrayList<>();
		for (WorklogKey worklogKey : keyToDelta.keySet()) {
			Collection<ArtifactDeltaEvent> events = keyToDelta.get(worklogKey);
			// Example: three deltas with one key and durations of 30, 45 and -15 minutes give one
			// replacement of 60 minutes, while 30 and -30 give none.
			if (events.size() > 1) {
				originalEvents.addAll(events);
				// The sum starts at zero and adds every worklog of every event in the group.
				Duration duration = Duration.create(0, TimeUnit.DAYS);
				for (ArtifactDeltaEvent event : events) {
					for (Worklog worklog : event.getDelta().getWorklogsDelta().getDeltaAsWorklogs()) {
						Duration worklogDuration = worklog.getAttributeChecked(StandardFields.WORKLOG_DURATION,
								Duration.class);
						duration = duration.add(worklogDuration);
					}
				}
				// A zero sum means the changes cancel out: the originals are still consumed, but
				// nothing replaces them.
				if (duration.getAsMilliseconds() != 0) {
					// The group's first event supplies the source context, handle, collection id,
					// partition id and parent change type for the replacement.
					replacementEvents.add(newArtifactDeltaEvent(events.iterator().next(), worklogKey, duration));
				}
			}
		}

		return ArtifactEventAggregation
				.create(originalEvents, replacementEvents.stream()
						.map(e -> new ArtifactEventAggregation.ArtifactEventWithError((ArtifactDeltaEvent) e))
						.collect(Collectors.toList()));
	}

	/**
	 * The artifact is read from storage, and both the handle and the stored artifact must be
	 * present or get() throws. It is stripped of worklogs to form a baseline, and one merged
	 * worklog is added to a copy, so the resulting delta holds only that worklog.
	 */
	private ArtifactEvent newArtifactDeltaEvent(ArtifactDeltaEvent event, WorklogKey worklogKey, Duration duration) {
		LogicalArtifact newDeltaLogicalArtifact = artifactStorageService
				.retrieveLogicalArtifact(getIntegration(), event.getArtifactHandle().get()).get();
		newDeltaLogicalArtifact = removeAllWorklogs(newDeltaLogicalArtifact);
		LogicalArtifactWorkingCopy workingCopy = newDeltaLogicalArtifact.createWorkingCopy();
		apply(workingCopy, worklogKey, duration);

		// The working copy, holding only the merged worklog, is compared with the worklog-free
		// baseline.
		LogicalArtifactDelta logicalArtifactDelta = LogicalArtifactDelta.create(workingCopy.toLogicalArtifact(),
				newDeltaLogicalArtifact);
		return ArtifactEvent.createDeltaEvent(event.getSourceContext(), event.getArtifactHandle(),
				event.getCollectionId(), logicalArtifactDelta, event.getCollectionPartitionId(), event
						.getParentEventChangeType());
	}

	private LogicalArtifact removeAllWorklogs(LogicalArtifact artifact) {
		LogicalArtifactWorkingCopy workingCopy = artifact.createWorkingCopy();

		// Setting an empty list clears every worklog, leaving the baseline with none.
		WorklogDeltaComputer.setWorklogs(workingCopy, Collections.<Worklog> emptyList());

		return workingCopy.toLogicalArtifact();
	}

	private void apply(LogicalArtifactWorkingCopy workingCopy, WorklogKey worklogKey, Duration duration) {
		// The existing worklogs are read, which is none after removeAllWorklogs, then the merged
		// one is appended and the list is written back.
		List<Worklog> worklogs = new ArrayList<>(WorklogDeltaComputer.getWorklogs(workingCopy));
		worklogs.add(createNewLogicalWorklog(worklogKey, duration));
		WorklogDeltaComputer.setWorklogs(workingCopy, worklogs);
	}

	private Worklog createNewLogicalWorklog(WorklogKey key, Duration duration) {
		// The new worklog copies every attribute of the key's worklog and replaces only the
		// duration with the sum.
		WorklogBuilder worklogBuilder = key.getWorklog().copy();
		worklogBuilder.setAttribute(WorklogFields.DURATION, duration);
		return worklogBuilder.create();
	}

	private void checkWorklogFieldInChangedFields(LogicalArtifactDelta delta) {
		// Throws when no changed field belongs to the standard worklogs field, and names the
		// changed fields in the message.
		if (delta.getChangedFields().stream().noneMatch(this::isWorklogsField)) {
			throw new IllegalStateException(MessageFormat.format(
					"Expected delta having changes to the worklogs field, but got {0}", delta.getChangedFields()));
		}
	}

	private boolean isWorklogsField(Field<?> field) {
		FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
		// A field without a template never counts as the worklogs field.
		return fieldTemplate != null && StandardFields.WORKLOGS.equals(fieldTemplate.getStandardField());
	}
}
