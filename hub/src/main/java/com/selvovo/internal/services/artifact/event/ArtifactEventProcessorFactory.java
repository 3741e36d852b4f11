/*
 * Holds the services that every event processor needs and builds a fresh ArtifactEventProcessor
 * for each event through create. The per-event lifecycle, channel and subscriber come from the
 * caller, and everything else is this factory's shared instance. Each processor builds its own
 * timer wrapper from the shared metrics service using the channel id, so processors on the same
 * channel get timers under the same metric names.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.hub.activity.ActivitySettingsService;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.artifactevent.ArtifactEventSubscriber;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterService;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.route.EventProcessingRouteEndpointTracker;
import com.selvovo.hub.route.RouteActivityService;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.metrics.MetricsService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactEventProcessorFactory {

	private final RepositoryConcurrencyExecutor executor;
	private final ArtifactEventMonitor artifactEventMonitor;
	private final TransactionalExecutor transactionalExecutor;
	private final ApplicationErrorService errorService;
	private final ArtifactEventContextProvider artifactEventContextProvider;
	private final DefaultArtifactLockService artifactLockService;
	private final ArtifactEventValidityVerifier eventVerifier;
	/**
	 * Kept only to pass on to each processor, which builds its timers from it.
	 */
	private final MetricsService metricsService;
	private final ArtifactEventStorageService artifactEventStorageService;
	private final ArtifactEventErrorPredicate errorFilter;
	private final ArtifactEventErrorFilterService artifactEventErrorFilterService;
	private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
	private final ActivitySettingsService settingsService;
	/**
	 * The same tracker instance goes to every processor created here, so each processor's
	 * initialize and uninitialize calls act on this one shared object.
	 */
	private final EventProcessingRouteEndpointTracker eventProcessingRouteEndpointTracker;
	private final RouteActivityService routeActivityService;

	/**
	 * Nothing is null-checked here. A null dependency passes through to every processor, which
	 * itself checks only the lifecycle, channel and subscriber.
	 */
	@Inject
	public ArtifactEventProcessorFactory(RepositoryConcurrencyExecutor executor,
		ArtifactEventMonitor artifactEventMonitor, TransactionalExecutor transactionalExecutor,
		ApplicationErrorService errorService, ArtifactEventContextProvider artifactEventContextProvider,
		DefaultArtifactLockService artifactLockService, ArtifactEventValidityVerifier eventVerifier,
		MetricsService metricsService, ArtifactEventStorageService artifactEventStorageService,
		ArtifactEventErrorPredicate errorFilter, ArtifactEventErrorFilterService artifactEventErrorFilterService,
		ArtifactRepositoryRegistry artifactRepositoryRegistry, ActivitySettingsService settingsService,
		EventProcessingRouteEndpointTracker eventProcessingRouteEndpointTracker,
		RouteActivityService routeActivityService) {
		this.executor = executor;
		this.artifactEventMonitor = artifactEventMonitor;
		this.transactionalExecutor = transactionalExecutor;
		this.errorService = errorService;
		this.artifactEventContextProvider = artifactEventContextProvider;
		this.artifactLockService = artifactLockService;
		this.eventVerifier = eventVerifier;
		this.metricsService = metricsService;
		this.artifactEventStorageService = artifactEventStorageService;
		this.errorFilter = errorFilter;
		this.artifactEventErrorFilterService = artifactEventErrorFilterService;
		this.artifactRepositoryRegistry = artifactRepositoryRegistry;
		this.settingsService = settingsService;
		this.eventProcessingRouteEndpointTracker = eventProcessingRouteEndpointTracker;
		this.routeActivityService = routeActivityService;
	}

	/**
	 * Each call returns a new processor. The arguments must follow the processor constructor's
	 * order exactly; several of its parameters share no type that would catch a swap, and
	 * metricsService sits between eventVerifier and artifactEventStorageService.
	 */
	public ArtifactEventProcessor create(ArtifactEventLifecycle eventLifecycle, ArtifactEventChannel channel,
		ArtifactEventSubscriber subscriber) {
		return new ArtifactEventProcessor(eventLifecycle, channel, subscriber, executor, artifactEventMonitor,
				transactionalExecutor, errorService, artifactEventContextProvider, artifactLockService,
				eventVerifier, metricsService, artifactEventStorageService, errorFilter,
				artifactEventErrorFilterService, artifactRepositoryRegistry, settingsService,
				eventProcessingRouteEndpointTracker, routeActivityService);
	}

}
