/*
 * Runs one stored artifact event for one channel and subscriber. run() marks the lifecycle as
 * begun, enables lock acquisition on the current thread, processes the event, and then, in nested
 * finally blocks, releases the event's locks and marks the lifecycle done. If the event's
 * repository is no longer in the registry, processing drops the event's errors and its stored
 * entry. Otherwise it dispatches to the subscriber inside the repository concurrency executor and
 * a transaction, and attaches any error that the executor returns to the stored entry. A
 * RuntimeException is passed out of the nested lambdas through an AtomicReference, so the outer
 * step can report failure to the monitor, or report success and store route activity for the
 * endpoints the route tracker collected.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.activity.ActivitySettingsService;
import com.selvovo.hub.artifactevent.ArtifactChangeEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.artifactevent.ArtifactEventDispatch;
import com.selvovo.hub.artifactevent.ArtifactEventSubscriber;
import com.selvovo.hub.artifactevent.ArtifactNewEvent;
import com.selvovo.hub.artifactevent.ArtifactObserveEvent;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterService;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.logging.LoggingExecutor;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.route.EventProcessingRouteEndpointTracker;
import com.selvovo.hub.route.RouteActivityService;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.Timer;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runnable instance that handles a single {@link ArtifactEvent} for a given channel.
 * 
 */
class ArtifactEventProcessor implements Runnable {
	private final Logger logger = LoggerFactory.getLogger(ArtifactEventProcessor.class);
	private final ArtifactEventChannel channel;
	private final ArtifactEventSubscriber subscriber;
	private final ArtifactEventMonitor artifactEventMonitor;
	private final TransactionalExecutor transactionalExecutor;
	private final RepositoryConcurrencyExecutor executor;
	private final ApplicationErrorService errorService;
	private final ArtifactEventContextProvider artifactEventContextProvider;
	private final DefaultArtifactLockService artifactLockService;
	private final ArtifactEventValidityVerifier eventVerifier;
	private final ArtifactEventLifecycle eventLifecycle;
	private final ArtifactEventStorageService artifactEventStorageService;
	private final ArtifactEventErrorPredicate errorFilter;
	private final ArtifactEventErrorFilterService artifactEventErrorFilterService;
	private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
	private final ArtifactEventProcessorTimer artifactEventProcessorTimer;
	private final ActivitySettingsService settingsService;
	private final EventProcessingRouteEndpointTracker eventProcessingRouteEndpointTracker;
	private final RouteActivityService routeActivityService;

	/**
	 * Only the lifecycle, channel and subscriber are null-checked here; the other services are
	 * stored as given. A timer wrapper is built for each processor, named by the channel id.
	 */
	ArtifactEventProcessor(ArtifactEventLifecycle eventLifecycle, ArtifactEventChannel channel,
		ArtifactEventSubscriber subscriber, RepositoryConcurrencyExecutor executor,
		ArtifactEventMonitor artifactEventMonitor, TransactionalExecutor transactionalExecutor,
		ApplicationErrorService errorService, ArtifactEventContextProvider artifactEventContextProvider,
		DefaultArtifactLockService artifactLockService, ArtifactEventValidityVerifier eventVerifier,
		MetricsService metricsService, ArtifactEventStorageService artifactEventStorageService,
		ArtifactEventErrorPredicate errorFilter, ArtifactEventErrorFilterService artifactEventErrorFilterService,
		ArtifactRepositoryRegistry artifactRepositoryRegistry, ActivitySettingsService settingsService,
		EventProcessingRouteEndpointTracker eventProcessingRouteEndpointTracker,
		RouteActivityService routeActivityService) {
		this.eventLifecycle = checkNotNull(eventLifecycle);
		this.channel = checkNotNull(channel);
		this.subscriber = checkNotNull(subscriber);
		this.executor = executor;
		this.artifactEventMonitor = artifactEventMonitor;
		this.transactionalExecutor = transactionalExecutor;
		this.errorService = errorService;
		this.artifactEventContextProvider = artifactEventContextProvider;
		this.artifactLockService = artifactLockService;
		this.eventVerifier = eventVerifier;
		this.artifactEventStorageService = artifactEventStorageService;
		this.errorFilter = errorFilter;
		this.artifactEventErrorFilterService = artifactEventErrorFilterService;
		this.artifactRepositoryRegistry = artifactRepositoryRegistry;
		this.settingsService = settingsService;
		this.artifactEventProcessorTimer = new ArtifactEventProcessorTimer(metricsService, channel.getId());
		this.eventProcessingRouteEndpointTracker = eventProcessingRouteEndpointTracker;
		this.routeActivityService = routeActivityService;
	}

	@Override
	public void run() {
		// processingBegan runs before the try, so if it throws, processingDone is not called. Once
		// it returns, processingDone runs whether or not anything later fails.
		eventLifecycle.processingBegan(channel.getIntegration());
		try {
			// The inner finally releases the event's locks whether processEvent returns or throws.
			// If enabling itself throws, release is skipped, but processingDone still runs.
			enableArtifactLocks();
			try {
				processEvent();
			} finally {
				releaseArtifactLocks();
			}
		} finally {
			eventLifecycle.processingDone();
		}
	}

	private void enableArtifactLocks() {
		artifactLockService.enableLockAcquisitionForCurrentThread();
	}

	private void releaseArtifactLocks() {
		// Release is keyed by the lifecycle's event, the same event that processEvent reads.
		artifactLockService.release(eventLifecycle.getArtifactEvent());
	}

	/**
	 * Only NotFoundException falls back to the source context; any other exception from the
	 * provider propagates. This is evaluated as an argument to executor.execute, so it runs before
	 * the executor does anything.
	 */
	HubContext createParticipantContext(ArtifactEventStorageEntry artifactEventEntry) {
		try {
			return artifactEventContextProvider.createContext(artifactEventEntry.getArtifactEvent());
		} catch (NotFoundException e) {
			logger.debug(MessageFormat.format("Exception creating participant context: {0}", e.getMessage()), e);
			// fall back to the event's source context when the participant context cannot be created
			return artifactEventEntry.getArtifactEvent().getSourceContext();
		}
	}

	private void processEvent() {
		ArtifactEvent event = eventLifecycle.getArtifactEvent();
		artifactEventMonitor.eventProcessingStarted(channel, event, eventLifecycle.getArtifactEventEntry());
		// Lambdas can only capture effectively final locals, so the holder carries the
		// RuntimeException recorded by the repository-executor step out to the finally block
		// below.
		AtomicReference<RuntimeException> exception = new AtomicReference<>();
		try {
			// The tracker is initialized before processing and uninitialized in the finally on
			// every path. Endpoints are only turned into stored route activity when no exception
			// was recorded.
			eventProcessingRouteEndpointTracker.initialize();
			processEventWithErrorHandling(event, exception);
		} finally {
			// The branch is chosen only by what was recorded in the holder. A swallowed exception
			// (one removed silently) still counts as a failure here.
			if (exception.get() != null) {
				artifactEventMonitor.eventProcessingFailed(channel, event, exception.get());
			} else {
				artifactEventMonitor.eventProcessed(channel, event);
				eventProcessingRouteEndpointTracker.getTrackedEndpoints().forEach(
					(endpoint) -> routeActivityService.storeActivity(channel.getIntegration().getId(),
						endpoint.getSource(), endpoint.getTarget()));
			}
			eventProcessingRouteEndpointTracker.uninitialize();
		}
	}

	private void processEventWithErrorHandling(ArtifactEvent event, AtomicReference<RuntimeException> exception) {
		LoggingExecutor.run(event.getId(), () -> {
			Optional<ApplicationError> error = Optional.empty();
			// The duration timer covers the repository check and processing. The error attachment
			// below runs after the timer closes.
			try (Timer.TimerContext timerContext = artifactEventProcessorTimer.getDurationTimer().time()) {
				Optional<ArtifactRepositoryHandle> repositoryHandle = getRepositoryHandle(event);
				// An event without an artifact handle has an empty repository handle and is always
				// processed. Removal happens only when a handle is present but matches no
				// registered repository.
				if (repositoryHandle.isPresent() && !repositoryExists(repositoryHandle.get())) {
					removeErrorsForEvent(event);
					artifactEventStorageService.remove(event.getId());
					logger.debug("Event {} removed due to repository associated with the event being removed.", event);
				} else {
					error = processEvent(event, exception, repositoryHandle);
				}
			}
			// Runs only when the repository executor returned an error; the removal branch never
			// sets one.
			error.ifPresent(e -> attachEventError(event, e));
		});
	}

	private boolean repositoryExists(ArtifactRepositoryHandle artifactRepositoryHandle) {
		// Compares the handle for equality with every registered repository converted to a handle,
		// so the cost grows with the registry size.
		return this.artifactRepositoryRegistry.list().stream().map(ArtifactRepository::toHandle)
				.anyMatch(artifactRepositoryHandle::equals);
	}

	private Optional<ApplicationError> processEvent(ArtifactEvent event, AtomicReference<RuntimeException> exception,
			Optional<ArtifactRepositoryHandle> repositoryHandle) {
		// The block records any RuntimeException and rethrows it unless the lifecycle says the
		// exception should remove the event silently. In that case it is swallowed here but still
		// marks the event as failed for the monitor.
		return executor.execute(repositoryHandle, () -> {
			try {
				processEventInTransaction(event);
			} catch (RuntimeException e) {
				exception.set(e);
				if (!eventLifecycle.shouldExceptionCauseEventToBeRemovedSilently(e)) {
					throw e;
				}
			}
		}, createParticipantContext(eventLifecycle.getArtifactEventEntry()));
	}

	void attachEventError(ArtifactEvent event, ApplicationError error) {
		// Only errors accepted by the filter are stored. The entry is re-read from storage and
		// copied with the error set, rather than modifying the lifecycle's entry.
		if (errorFilter.test(error)) {
			try {
				ArtifactEventStorageEntry artifactEventEntry = artifactEventStorageService.retrieve(event.getId())
						.copy().error(Optional.of(error)).create();
				// A NotFoundException from retrieve, update or remove means the event is already
				// gone; the catch below logs it at trace level and stores nothing.
				if (shouldRemoveEvent(event, artifactEventEntry)) {
					artifactEventStorageService.remove(artifactEventEntry.getId());
					removeErrorsForEvent(event);
					logger.debug("Event {} has been removed due to having an ignored error, max schedule time, "
							+ "and auto retry ignored error is enabled", event);
				} else {
					artifactEventStorageService.update(artifactEventEntry);
				}
			} catch (NotFoundException e) {
				logger.trace("Cannot store error event {} because the event no longer exists", event);
			}
		}
	}

	/**
	 * All four conditions must hold: an observe, change or new event with no logical artifact; an
	 * entry at its maximum schedule time; an error matching a persisted filter; and the
	 * auto-retry-ignored setting. Because the && short-circuits, the settings are read last, and
	 * only when the other three are true.
	 */
	private boolean shouldRemoveEvent(ArtifactEvent event, ArtifactEventStorageEntry artifactEventEntry) {
		return isEventWithoutState(event) && artifactEventEntry.hasMaxScheduleTime()
				&& artifactEventErrorFilterService.eventErrorMatchesAnyPersistedFilter(artifactEventEntry)
				&& isAutoRetryIgnoredActivity();
	}

	private boolean isAutoRetryIgnoredActivity() {
		return settingsService.retrieve().isAutoRetryIgnoredActivity();
	}

	/**
	 * Whether the event is an observe, change or new event that has no logical artifact.
	 */
	private boolean isEventWithoutState(ArtifactEvent event) {
		return (event instanceof ArtifactObserveEvent || event instanceof ArtifactChangeEvent
				|| event instanceof ArtifactNewEvent) && !event.getLogicalArtifact().isPresent();
	}

	private Optional<ArtifactRepositoryHandle> getRepositoryHandle(ArtifactEvent event) {
		return event.getArtifactHandle().map(ArtifactHandle::getRepositoryHandle);
	}

	void processEventInTransaction(ArtifactEvent event) {
		// Exceptions are caught inside the transactional block and returned as a value, then
		// rethrown after invokeInTransaction returns.
		Optional<RuntimeException> result = transactionalExecutor.invokeInTransaction(() -> {
			try {
				dispatchEvent(event);
				// Reached only if verification and dispatch both return normally. Otherwise the
				// catch reports the same exception as an error completion.
				eventLifecycle.processingCompletedSuccessfully();
				return Optional.empty();
			} catch (RuntimeException e) {
				eventLifecycle.processingCompletedWithError(e, channel.getIntegration());
				return Optional.of(e);
			} finally {
				// transaction should cleanup previous errors even if they don't occur again.
				removeErrorsForEvent(event);
			}
		});
		if (result.isPresent()) {
			throw result.get();
		}
	}

	private void dispatchEvent(ArtifactEvent event) {
		// If verification throws, dispatch is not attempted, and that exception takes the same
		// error path as a dispatch failure.
		eventVerifier.verify(channel.getIntegration(), event);
		logger.trace("Processing event {} on channel {}", event, channel.getId());
		// The dispatch timer measures only the subscriber dispatch. The cast expects every event
		// to implement ArtifactEventDispatch; any other event throws ClassCastException, which is
		// handled like any other RuntimeException.
		try (Timer.TimerContext timerContext = artifactEventProcessorTimer.getDispatchTimer().time()) {
			((ArtifactEventDispatch) event).dispatch(this.subscriber);
		}
	}

	private void removeErrorsForEvent(ArtifactEvent artifactEvent) {
		// Uses the singular context, not the participant context, to choose which application
		// errors to remove.
		final HubContext context = artifactEventContextProvider.createSingularContext(artifactEvent);
		errorService.removeApplicationErrors(ApplicationErrorPredicates.matchesParticipantContext(context));
	}

	ArtifactEventStorageEntry getEventEntry() {
		return eventLifecycle.getArtifactEventEntry();
	}

}
