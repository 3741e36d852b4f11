/*
 * Produces the set of events a channel pump should submit. It reruns selection until one pass
 * selects events without any aggregation taking place. Each pass first folds completed events into
 * the tracker. It then selects and aggregates inside one transaction, wrapped by the
 * deadlock-suppressing executor. If no aggregation occurred, completed events are folded in once
 * more. Completed events arrive through completed() into a list guarded by that list's own
 * monitor. They are drained at the start and end of a pass.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.transaction.TransactionalExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

class ChannelSchedulerEventSelectionController {

	private final Integration integration;

	private final ChannelArtifactEventAggregator aggregator;

	private final DeadlockSuppressingExecutor deadlockSuppressingExecutor;

	private final TransactionalExecutor transactionalExecutor;

	private final ChannelSchedulerEventSelector eventSelector;

	/**
	 * Events reported as finished but not yet removed from the tracker; access is synchronised on
	 * the list itself.
	 */
	private final List<ArtifactEvent> completedEvents = new ArrayList<>();

	ChannelSchedulerEventSelectionController(Integration integration, ChannelArtifactEventAggregator aggregator,
			DeadlockSuppressingExecutor deadlockSuppressingExecutor, TransactionalExecutor transactionalExecutor,
			ChannelSchedulerEventSelector eventSelector) {
		this.integration = Preconditions.checkNotNull(integration);
		this.aggregator = Preconditions.checkNotNull(aggregator);
		this.deadlockSuppressingExecutor = Preconditions.checkNotNull(deadlockSuppressingExecutor);
		this.transactionalExecutor = Preconditions.checkNotNull(transactionalExecutor);
		this.eventSelector = Preconditions.checkNotNull(eventSelector);
	}

	public ChannelSchedulerEventSelector.EventSelection calculateSchedulableSelection(
			ChannelSchedulerEventTracker eventTracker) {
		Optional<ChannelSchedulerEventSelector.EventSelection> selection;
		// The loop has no bound: it repeats for as long as an attempt yields an empty result.
		do {
			// retry until a selection is made without deadlock or aggregation - for more see
			// attemptEventSelectionAndAggregation
			selection = attemptEventSelectionAndAggregation(eventTracker);
		} while (!selection.isPresent());

		return selection.get();
	}

	public void completed(ArtifactEvent artifactEvent) {
		synchronized (completedEvents) {
			completedEvents.add(artifactEvent);
		}
	}

	private Optional<ChannelSchedulerEventSelector.EventSelection> attemptEventSelectionAndAggregation(
			ChannelSchedulerEventTracker eventTracker) {
		return deadlockSuppressingExecutor.execute(() -> {
			// clear completed events to ensure we're up-to-date
			updateEventTrackerWithCompletedEvents(eventTracker);

			AtomicBoolean aggregationOccurred = new AtomicBoolean();

			// select events for processing from the event store and aggregate associated entries in the same txn
			ChannelSchedulerEventSelector.EventSelection selection = selectEventsForProcessingAndAggregate(
					aggregationOccurred, eventTracker);

			if (!aggregationOccurred.get()) {
				// clear completed events again in case we missed some above
				updateEventTrackerWithCompletedEvents(eventTracker);

				// there were no aggregations so return our selection
				return Optional.of(selection);
			} else {
				// there were aggregations so we need to rerun selection
				return Optional.empty();
			}
		}, "Database deadlock detected during event selection. Selection will be retried");
	}

	private void updateEventTrackerWithCompletedEvents(ChannelSchedulerEventTracker eventTracker) {
		List<ArtifactEvent> clearable;
		synchronized (completedEvents) {
			// copy out the completed events to avoid locking too long
			clearable = ImmutableList.copyOf(completedEvents);
			completedEvents.clear();
		}
		clearable.forEach(event -> eventTracker.remove(event));
	}

	private ChannelSchedulerEventSelector.EventSelection selectEventsForProcessingAndAggregate(
			AtomicBoolean aggregationOccurred, ChannelSchedulerEventTracker eventTracker) {
		return transactionalExecutor.invokeInTransaction(() -> {
			// select events for processing
			ChannelSchedulerEventSelector.EventSelection currentSelection = selectEventsForProcessing(eventTracker);

			// aggregate
			currentSelection.getEntries().forEach(
					eventEntry -> aggregationOccurred.compareAndSet(false, aggregator.aggregate(eventEntry)));

			// return the current selection
			return currentSelection;
		});
	}

	private ChannelSchedulerEventSelector.EventSelection selectEventsForProcessing(
			ChannelSchedulerEventTracker eventTracker) {
		Predicate<ArtifactEventStorageEntry> nextEventPredicate = eventTracker.nextEventPredicate();
		// The tracker's allowance caps how many events the selector may return.
		int schedulingAllowance = eventTracker.getSchedulingAllowance();

		return eventSelector.selectEventsForProcessing(integration, nextEventPredicate, schedulingAllowance);
	}
}
