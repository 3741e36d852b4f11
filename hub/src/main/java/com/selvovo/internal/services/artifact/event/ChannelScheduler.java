/*
 * Drives event processing for one channel by running pumps on the shared executor. Each pump
 * selects ready events, submits each with a rate-limit delay, and then books the next pump. The
 * first pump comes from schedule(), via a Rescheduler 50 ms later. Later pumps are
 * EventSchedulers, timed by the selection's following entry and kept between 200 ms and two
 * minutes. All pumping holds schedulingLock. The eventScheduler and schedulerFuture references
 * track the one pending EventScheduler. The stop flag or an executor shutdown makes every later
 * pump or reschedule exit and marks the integration's status COMPLETED.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.artifactevent.ArtifactEventSubscriber;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.executor.ProcessStatus;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schedules the processing of a {@link ArtifactEventChannel channel's} associated {@link ArtifactEvent artifact
 * events}.
 * <p>
 * {@link #schedule()} submits a {@link Rescheduler}, which calls
 * {@link #pumpEventsAndReschedule(RuntimeException, Instant)}. That method picks a set of events that are ready for
 * processing, submits them for processing and then reschedules itself through an {@link EventScheduler}, using the
 * schedule time of the first storage entry that is <em>not</em> selected for processing.
 */
class ChannelScheduler {
	private static final Logger log = LoggerFactory.getLogger(ChannelScheduler.class);

	/**
	 * A timed pump booked by reschedule; it is only current while eventScheduler still refers to
	 * this exact instance.
	 */
	class EventScheduler implements Runnable {
		/**
		 * Holds the stack of the Rescheduler that started this chain, so isStopped can log where
		 * scheduling began.
		 */
		private final RuntimeException created;

		private final Instant scheduledTime, originallyScheduled;

		EventScheduler(Instant scheduledTime, RuntimeException created, Instant originallyScheduled) {
			this.scheduledTime = Preconditions.checkNotNull(scheduledTime);
			this.created = Preconditions.checkNotNull(created);
			this.originallyScheduled = Preconditions.checkNotNull(originallyScheduled);
		}

		@Override
		public void run() {
			// make sure we haven't been replaced by another EventScheduler
			if (!this.equals(eventScheduler.get())) {
				return;
			}

			// The future that ran this task is finished, so it is cleared before pumping;
			// reschedule then sees no pending pump and books a fresh one.
			schedulerFuture.set(null);
			pumpEventsAndReschedule(created, originallyScheduled);
		}
	}

	/**
	 * The entry pump submitted by schedule(). The exception and time are captured at construction
	 * and passed down the whole chain of EventSchedulers for the stopped-state warning.
	 */
	private class Rescheduler implements Runnable {
		private final RuntimeException created = new RuntimeException();

		private final Instant createdTime = Instant.now();

		@Override
		public void run() {
			synchronized (schedulingLock) {
				// The flag is cleared before pumping. A schedule() call made during or after this
				// pump can then submit a new Rescheduler instead of being dropped.
				reschedulerOutstanding.set(false);
				pumpEventsAndReschedule(created, createdTime);
			}
		}
	}

	/**
	 * Lower bound for any pump delay, and also the tolerance within which an already pending pump
	 * is kept rather than replaced.
	 */
	static final Duration MINIMUM_SCHEDULING_DELAY = Duration.ofMillis(200);

	/**
	 * Upper bound for any pump delay, and the delay used when the selection reports no following
	 * entry.
	 */
	static final Duration EVENT_STORE_POLLING_INTERVAL = Duration.ofMinutes(2);

	/**
	 * Serialises pumps from both runnable types, so selection, submission and rescheduling never
	 * interleave for this channel.
	 */
	private final Object schedulingLock = new Object();

	private final HubExecutorService executorService;

	private final ArtifactEventChannel channel;

	private final ArtifactEventSubscriber subscriber;

	private final ArtifactEventProcessorFactory processorFactory;

	private final ArtifactEventLifecycleFactory artifactEventLifecycleFactory;

	private final ChannelSchedulerEventTracker eventTracker;

	private final ChannelSchedulerEventSelectionController selectionController;

	private final RepositoryRateLimitingService rateLimitingService;

	private final ChannelRepositoryResolutionService repositoryResolutionService;

	/**
	 * The most recently booked EventScheduler; only that instance may pump when it runs.
	 */
	private final AtomicReference<EventScheduler> eventScheduler = new AtomicReference<>();

	private final AtomicReference<Future<?>> schedulerFuture = new AtomicReference<>();

	/**
	 * True while a Rescheduler is submitted but has not started, so repeated schedule() calls
	 * collapse into one submission.
	 */
	private final AtomicBoolean reschedulerOutstanding = new AtomicBoolean();

	private final AtomicBoolean isChannelSchedulerStopped = new AtomicBoolean();

	private final RateLimitingNotificationService rateLimitingNotificationService;
	
	private final EventProcessingStatus eventProcessingStatus;
	
	ChannelScheduler(ArtifactEventChannel channel, ArtifactEventSubscriber subscriber,
			HubExecutorService executorService, ArtifactEventProcessorFactory processorFactory,
			ArtifactEventLifecycleFactory artifactEventLifecycleFactory, ChannelSchedulerEventTracker eventTracker,
			ChannelSchedulerEventSelectionControllerFactory selectionControllerFactory,
			ChannelArtifactEventAggregatorFactory aggregatorFactory, RepositoryRateLimitingService rateLimitingService,
			ChannelRepositoryResolutionService repositoryResolutionService,
			RateLimitingNotificationService rateLimitingNotificationService, EventProcessingStatus eventProcessingStatus) {
		this.channel = Preconditions.checkNotNull(channel);
		this.subscriber = Preconditions.checkNotNull(subscriber);
		this.executorService = Preconditions.checkNotNull(executorService);
		this.processorFactory = Preconditions.checkNotNull(processorFactory);
		this.artifactEventLifecycleFactory = Preconditions.checkNotNull(artifactEventLifecycleFactory);
		this.eventTracker = Preconditions.checkNotNull(eventTracker);
		// The controller is built per channel, with an aggregator created for this channel's
		// integration and subscriber.
		this.selectionController = Preconditions.checkNotNull(selectionControllerFactory).create(channel.getIntegration(),
				aggregatorFactory.create(channel.getIntegration(), subscriber));
		this.rateLimitingService = Preconditions.checkNotNull(rateLimitingService);
		this.repositoryResolutionService = Preconditions.checkNotNull(repositoryResolutionService);
		this.rateLimitingNotificationService = Preconditions.checkNotNull(rateLimitingNotificationService);
		this.eventProcessingStatus = Preconditions.checkNotNull(eventProcessingStatus);
	}

	private void pumpEventsAndReschedule(RuntimeException schedulerCreated, Instant originallyScheduled) {
		synchronized (schedulingLock) {
			// verify we're still valid
			if (isStopped(Optional.of(schedulerCreated), Optional.of(originallyScheduled))) {
				log.debug("Stop pumping events for integration {}", channel.getIntegration().getId());
				return;
			}
			
			// Set only after the stop check; isStopped itself switches the status to COMPLETED.
			eventProcessingStatus.setStatus(channel.getIntegration().getId(), ProcessStatus.IN_PROGRESS);

			// select events for processing
			ChannelSchedulerEventSelector.EventSelection schedulableSelection = calculateSchedulableSelection();

			// submit events for processing
			schedulableSelection.getEntries().forEach(eventEntry -> trackAndSubmitForProcessing(eventEntry));

			// reschedule ourselves
			reschedule(schedulableSelection.getFollowingEntryScheduleTime(), schedulerCreated, originallyScheduled);
		}
	}

	ChannelSchedulerEventSelector.EventSelection calculateSchedulableSelection() {
		return selectionController.calculateSchedulableSelection(eventTracker);
	}

	/**
	 * The event is added to the tracker before submission so the tracker counts it as in flight.
	 * If the executor rejects the task, it is removed again so it does not stay counted.
	 */
	private void trackAndSubmitForProcessing(ArtifactEventStorageEntry eventEntry) {
		eventTracker.add(eventEntry.getArtifactEvent());
		try {
			submitForProcessing(eventEntry);
		} catch (RejectedExecutionException e) {
			eventTracker.remove(eventEntry.getArtifactEvent());
		}
	}

	private void submitForProcessing(ArtifactEventStorageEntry eventEntry) {
		ArtifactEvent event = eventEntry.getArtifactEvent();
		
		// delay processing by the largest rate limiting delay of the affected repositories
		List<ArtifactRepositoryHandle> repositories = repositoryResolutionService.resolveRepositories(event,
				channel.getIntegration());
		// One entry is returned per delayed repository. Each gets its own notification, and the
		// task waits for the largest delay. For example, delays of 1 s and 5 s give 5000 ms. An
		// empty list gives zero, so the task runs immediately.
		List<RepositoryRateLimitingService.DelayedRepository> delayAndRepo = rateLimitingService
				.getAndUpdateRateLimitingDelay(event, repositories);
		delayAndRepo.forEach(i -> rateLimitingNotificationService.createRateLimitingDelayNotification(i.getDelay(),
				i.getDelayedRepository(), event, channel));
		Duration delay = delayAndRepo.stream()
				.max(Comparator.comparing(RepositoryRateLimitingService.DelayedRepository::getDelay))
				.map(it -> it.getDelay()).orElse(Duration.ZERO);

		log.debug("Submit event {} for processing with integration {}", event.getId(), channel.getIntegration().getId());
		executorService.schedule(createArtifactEventProcessor(eventEntry), delay.toMillis(), TimeUnit.MILLISECONDS);
	}

	private void reschedule(Optional<Instant> eventScheduledTime, RuntimeException schedulerCreated,
			Instant originallyScheduled) {
		// only reschedule if we're not stopped
		if (isStopped(Optional.of(schedulerCreated), Optional.of(originallyScheduled))) {
			log.debug("Stop rescheduling event processing for integration {}", channel.getIntegration().getId());
			return;
		}
		Instant now = Instant.now();
		Instant scheduledTime;
		// An absent time means the selection found no following entry and skipped nothing.
		if (!eventScheduledTime.isPresent()) {
			// there are no more events to process so poll the event store again after the polling interval
			scheduledTime = now.plus(EVENT_STORE_POLLING_INTERVAL);
		} else {
			// When the tracker declines, no pump is booked here; a later schedule() call, such as
			// the one made from completed(), must start the next pump.
			if (!eventTracker.shouldReschedule()) {
				return;
			}

			scheduledTime = eventScheduledTime.get();
		}
		// The target is clamped and then turned back into an instant. An event 50 ms ahead, or one
		// already overdue (negative duration), runs after 200 ms. One 10 minutes ahead runs after
		// 2 minutes.
		Duration duration = applySchedulingDelayBounds(Duration.between(now, scheduledTime));
		scheduledTime = now.plus(duration);

		// is there already a pending pump?
		Future<?> schedulerFuture = this.schedulerFuture.get();
		// Only one pending pump is kept. A pending pump whose time is within 200 ms of the new
		// time is left in place; a pump further away is cancelled without interrupting, and
		// replaced.
		if (schedulerFuture != null && !schedulerFuture.isDone()) {
			// yes, would our new pump run at nearly the same time?
			Duration difference = Duration.between(scheduledTime, eventScheduler.get().scheduledTime);
			if (Math.abs(difference.toMillis()) < MINIMUM_SCHEDULING_DELAY.toMillis()) {
				// yes, so we just let the old pump stand
				return;
			} else {
				// no, so get rid of it
				schedulerFuture.cancel(false);
				this.schedulerFuture.set(null);
			}
		}
		submitEventScheduler(scheduledTime, duration, schedulerCreated, originallyScheduled);
	}

	private void submitEventScheduler(Instant nextScheduledTime, Duration duration, RuntimeException schedulerCreated,
			Instant originallyScheduled) {
		EventScheduler eventScheduler = new EventScheduler(nextScheduledTime, schedulerCreated, originallyScheduled);
		// The reference is published before submission so the task finds itself current when it
		// runs. On rejection, compareAndSet clears it only if no newer scheduler has replaced it.
		this.eventScheduler.set(eventScheduler);
		try {
			log.debug("Rescheduling event processing for integration {}", channel.getIntegration().getId());
			schedulerFuture.set(executorService.schedule(eventScheduler, duration.toMillis(), TimeUnit.MILLISECONDS));
		} catch (RejectedExecutionException e) {
			// we could be shutting down in between these lines
			eventProcessingStatus.setStatus(channel.getIntegration().getId(), ProcessStatus.COMPLETED);
			this.eventScheduler.compareAndSet(eventScheduler, null);
		}
	}

	/**
	 * Clamps a delay into the range from MINIMUM_SCHEDULING_DELAY to EVENT_STORE_POLLING_INTERVAL;
	 * negative and zero delays become the minimum.
	 */
	Duration applySchedulingDelayBounds(Duration delay) {
		// nothing should be scheduled sooner than the minimum delay
		if (delay.compareTo(MINIMUM_SCHEDULING_DELAY) < 0) {
			return MINIMUM_SCHEDULING_DELAY;
		}

		// everything should be scheduled within EVENT_STORE_POLLING_INTERVAL
		if (delay.compareTo(EVENT_STORE_POLLING_INTERVAL) > 0) {
			return EVENT_STORE_POLLING_INTERVAL;
		}

		return delay;
	}

	/**
	 * Entry point for starting a pump. It does nothing when the scheduler is stopped or processing
	 * is disabled for the integration. It also does nothing when a Rescheduler is already
	 * outstanding.
	 */
	public void schedule() {
		// ensure the tracker's configuration is valid at run time
		eventTracker.validate();

		if (isStopped(Optional.<RuntimeException> empty(), Optional.<Instant> empty())) {
			log.debug("Aborting scheduling event processing for integration {}", channel.getIntegration().getId());
			return;
		}

		if (!channel.getIntegration().isProcessingEnabled()) {
			log.debug("Aborting scheduling event processing for integration {}", channel.getIntegration().getId());
			return;
		}

		if (reschedulerOutstanding.getAndSet(true)) {
			return;
		}
		try {
			log.debug("Scheduling event processing for integration {}", channel.getIntegration().getId());
			// If the executor rejects the task, the flag is reset so a later schedule() call can
			// try again.
			executorService.schedule(new Rescheduler(), 50, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException e) {
			// we could be shutting down in between these lines
			eventProcessingStatus.setStatus(channel.getIntegration().getId(), ProcessStatus.COMPLETED);
			reschedulerOutstanding.set(false);
		}
	}

	/**
	 * The finished event is queued in the controller, which drops it from the tracker at its next
	 * selection. Scheduling again lets the freed capacity be used.
	 */
	public void completed(ArtifactEvent artifactEvent) {
		selectionController.completed(artifactEvent);
		schedule();
	}

	ArtifactEventProcessor createArtifactEventProcessor(ArtifactEventStorageEntry eventEntry) {
		// The lifecycle receives this scheduler, so the processor for the entry has a reference
		// back to it.
		return processorFactory.create(artifactEventLifecycleFactory.create(this, eventEntry), channel, subscriber);
	}

	/**
	 * Only sets the flag. Pending tasks are not cancelled here; they return at their next
	 * isStopped check.
	 */
	void stop() {
		isChannelSchedulerStopped.set(true);
	}

	/**
	 * Stopped means the flag is set or the executor is shut down. A warning with the captured
	 * creation stack is logged when the flag is set but the executor still runs. Any stopped
	 * result also sets the integration status to COMPLETED.
	 */
	private boolean isStopped(Optional<RuntimeException> schedulerCreated, Optional<Instant> originallyScheduled) {
		boolean isSchedulerStopped = this.isChannelSchedulerStopped.get();
		boolean exeucutorServiceShutdown = executorService.isShutdown();

		if (isSchedulerStopped && !exeucutorServiceShutdown) {
			if (schedulerCreated.isPresent()) {
				log.warn(MessageFormat.format(
						"Inconsistent stopped state for {0} (channelSchedulerStopped: {1}, exeucutorServiceShutdown: {2} originally scheduled at {3})",
						channel, isSchedulerStopped, exeucutorServiceShutdown, originallyScheduled.get()),
						schedulerCreated.get());
			} else {
				log.warn(MessageFormat.format(
						"Inconsistent stopped state for {0} (channelSchedulerStopped: {1}, exeucutorServiceShutdown: {2})",
						channel, isSchedulerStopped, exeucutorServiceShutdown), new RuntimeException());
			}
		}
		boolean isStopped = isSchedulerStopped || exeucutorServiceShutdown;

		if (isStopped) {
			eventProcessingStatus.setStatus(channel.getIntegration().getId(), ProcessStatus.COMPLETED);
		}
		
		return isStopped;
	}
}
