/*
 * Builds ChannelScheduler instances that share one set of injected services, so callers supply
 * only the channel and its subscriber. Most dependencies are held as fields and passed unchanged
 * to every scheduler. The lifecycle factory and the event tracker are held as providers and
 * fetched on each create call. Because the tracker is prototype-scoped, each scheduler gets its
 * own in-flight event set and concurrency count. The executor is the one qualified with
 * ProcessingScope.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.artifactevent.ArtifactEventSubscriber;
import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.scope.ProcessingScope;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

/**
 * A {@link ChannelScheduler} factory specific to the dependencies given. This class allows for a class to take in only
 * the Channel and Subscriber for any instantiation.
 */
@Component
class ChannelSchedulerFactory {

	private final HubExecutorService executorService;
	private final ArtifactEventProcessorFactory processorFactory;
	private final Provider<ArtifactEventLifecycleFactory> artifactEventLifecycleFactory;
	/**
	 * A provider rather than an instance so each scheduler gets a fresh prototype-scoped tracker;
	 * one shared tracker would count the in-flight events of every channel against a single
	 * maximum.
	 */
	private final Provider<ChannelSchedulerEventTracker> eventTracker;
	private final ChannelSchedulerEventSelectionControllerFactory selectionControllerFactory;
	private final ChannelArtifactEventAggregatorFactory aggregatorFactory;
	private final RepositoryRateLimitingService rateLimitingService;
	private final ChannelRepositoryResolutionService repositoryResolutionService;
	private final RateLimitingNotificationService rateLimitingNotificationService;
	private final EventProcessingStatus eventProcessingStatus;

	@Inject
	public ChannelSchedulerFactory(@ProcessingScope HubExecutorService executorService,
			ArtifactEventProcessorFactory processorFactory,
			Provider<ArtifactEventLifecycleFactory> artifactEventLifecycleFactory,
			Provider<ChannelSchedulerEventTracker> eventTracker,
			ChannelSchedulerEventSelectionControllerFactory selectionControllerFactory,
			ChannelArtifactEventAggregatorFactory aggregatorFactory, RepositoryRateLimitingService rateLimitingService,
			ChannelRepositoryResolutionService repositoryResolutionService,
			RateLimitingNotificationService rateLimitingNotificationService,
			EventProcessingStatus eventProcessingStatus) {
		this.executorService = executorService;
		this.processorFactory = processorFactory;
		this.artifactEventLifecycleFactory = artifactEventLifecycleFactory;
		this.eventTracker = eventTracker;
		this.selectionControllerFactory = selectionControllerFactory;
		this.aggregatorFactory = aggregatorFactory;
		this.rateLimitingService = rateLimitingService;
		this.repositoryResolutionService = repositoryResolutionService;
		this.rateLimitingNotificationService = rateLimitingNotificationService;
		this.eventProcessingStatus = eventProcessingStatus;
	}

	public ChannelScheduler create(ArtifactEventChannel channel, ArtifactEventSubscriber subscriber) {
		// Arguments follow the order of the ChannelScheduler constructor; each call takes one new
		// lifecycle factory and one new tracker from their providers.
		return new ChannelScheduler(channel, subscriber, executorService, processorFactory,
				artifactEventLifecycleFactory.get(), eventTracker.get(), selectionControllerFactory,
				aggregatorFactory, rateLimitingService, repositoryResolutionService, rateLimitingNotificationService,
				eventProcessingStatus);
	}
}
