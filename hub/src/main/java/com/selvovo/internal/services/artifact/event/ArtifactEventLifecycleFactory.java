/*
 * Spring component that holds the shared services a lifecycle needs and creates a new
 * ArtifactEventLifecycle per stored event. Only the channel scheduler and event entry vary per
 * call. Every other dependency is injected once and shared by all lifecycles it creates, including
 * the retry context service whose state those lifecycles reset. The factory itself does no null
 * checks; the lifecycle constructor checks only the channel scheduler and entry.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.hub.activity.ActivitySettingsService;
import com.selvovo.hub.artifactevent.ArtifactEventBus;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterService;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.transaction.TransactionService;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.internal.services.artifact.event.trace.DefaultArtifactEventTraceService;
import com.selvovo.internal.services.executor.DefaultRetryableContextService;
import com.selvovo.services.artifact.event.ArtifactEventArchiveService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactEventLifecycleFactory {
	private final ArtifactEventScheduler eventScheduler;
	private final ArtifactEventBus artifactEventBus;
	private final DefaultRetryableContextService retryableContextService;
	private final ArtifactEventStorageService artifactEventStorageService;
	private final TransactionService transactionService;
	/**
	 * Passed on as the lifecycle's artifact change tracker.
	 */
	private final ArtifactEventProcessorArtifactChangeTracker artifactChangeTrackingService;
	private final ArtifactEventArchiveService archiveService;
	private final DefaultArtifactEventTraceService traceService;
	private final TransactionalExecutor transactionalExecutor;
	private final ArtifactEventErrorFilterService errorFilterService;
	private final ActivitySettingsService settingsService;

	/**
	 * All arguments are stored as given; nothing is validated here.
	 */
	@Inject
	public ArtifactEventLifecycleFactory(ArtifactEventScheduler eventScheduler,
			ArtifactEventBus artifactEventBus,
			DefaultRetryableContextService retryableContextService,
			ArtifactEventStorageService artifactEventStorageService,
			TransactionService transactionService,
			ArtifactEventProcessorArtifactChangeTracker artifactChangeTrackingService,
			ArtifactEventArchiveService archiveService,
			DefaultArtifactEventTraceService traceService,
			TransactionalExecutor transactionalExecutor,
			ArtifactEventErrorFilterService errorFilterService, ActivitySettingsService settingsService) {
		this.eventScheduler = eventScheduler;
		this.artifactEventBus = artifactEventBus;
		this.retryableContextService = retryableContextService;
		this.artifactEventStorageService = artifactEventStorageService;
		this.transactionService = transactionService;
		this.artifactChangeTrackingService = artifactChangeTrackingService;
		this.archiveService = archiveService;
		this.traceService = traceService;
		this.transactionalExecutor = transactionalExecutor;
		this.errorFilterService = errorFilterService;
		this.settingsService = settingsService;
	}

	/**
	 * Each call builds a fresh lifecycle; nothing is cached, so two calls for the same entry give
	 * two independent objects.
	 */
	public ArtifactEventLifecycle create(ChannelScheduler channelScheduler,
			ArtifactEventStorageEntry eventEntry) {
		return new ArtifactEventLifecycle(channelScheduler, eventScheduler, eventEntry,
				artifactEventBus, retryableContextService, artifactEventStorageService,
				transactionService, artifactChangeTrackingService, archiveService, traceService,
				transactionalExecutor, errorFilterService, settingsService);
	}

}
