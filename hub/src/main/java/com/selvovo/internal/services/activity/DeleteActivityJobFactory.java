/*
 * Builds a DeleteActivityJob for each filter from one set of shared services. The services are
 * held as given and passed on unchanged, so a null one reaches the job constructor and fails there
 * through checkNotNull when create is called.
 */
package com.selvovo.internal.services.activity;

import com.selvovo.hub.activity.ActivityFilter;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.services.activity.ArtifactEventActivityMonitor;
import com.selvovo.services.artifact.event.ArtifactEventAndFilterEntryPairStorageService;
import com.selvovo.services.artifact.event.ArtifactEventArchiveService;

import org.springframework.stereotype.Component;

@Component
class DeleteActivityJobFactory {

	private final TransactionalExecutor executor;
	private final ArtifactEventStorageService eventStorage;
	private final ArtifactEventArchiveService archiveService;
	private final ArtifactEventActivityMonitor activityMonitor;
	private final ArtifactEventAndFilterEntryPairStorageService eventFilterPairStorageService;
	private final ActivityFilterConverter activityFilterConverter;

	public DeleteActivityJobFactory(TransactionalExecutor executor, ArtifactEventStorageService eventStorage,
			ArtifactEventArchiveService archiveService, ArtifactEventActivityMonitor activityMonitor,
			ArtifactEventAndFilterEntryPairStorageService eventFilterPairStorageService,
			ActivityFilterConverter activityFilterConverter) {
		this.executor = executor;
		this.eventStorage = eventStorage;
		this.archiveService = archiveService;
		this.activityMonitor = activityMonitor;
		this.eventFilterPairStorageService = eventFilterPairStorageService;
		this.activityFilterConverter = activityFilterConverter;
	}

	public DeleteActivityJob create(ActivityFilter filter) {
		// Each call makes a new job with the default logger and batch size. The filter is the only
		// per-call input, so jobs share services but keep no state of their own.
		return new DeleteActivityJob(executor, eventStorage, archiveService, activityMonitor,
				eventFilterPairStorageService,
				activityFilterConverter, filter);
	}

}
