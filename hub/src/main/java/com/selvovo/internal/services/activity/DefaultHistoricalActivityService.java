/*
 * Lists, counts and deletes historical activity by validating an activity filter and translating
 * it into a storage filter for the historical activity storage service. Each public method first
 * runs checkFilter, then toStorageServiceFilter, then makes one storage call. The translation may
 * look up the filter's integration scenario, and does so again on every call. No state is kept
 * beyond the two injected services.
 */
package com.selvovo.internal.services.activity;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.activity.ActivityFilter;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.model.Page;
import com.selvovo.services.activity.HistoricalActivityService;
import com.selvovo.services.artifact.event.HistoricalActivityStorageService;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultHistoricalActivityService implements HistoricalActivityService {

	private final HistoricalActivityStorageService storageService;
	private final IntegrationScenarioService integrationScenarioService;

	@Inject
	public DefaultHistoricalActivityService(HistoricalActivityStorageService storageService,
			IntegrationScenarioService integrationScenarioService) {
		// Missing dependencies fail here with a NullPointerException at construction rather than
		// on first use.
		this.storageService = checkNotNull(storageService);
		this.integrationScenarioService = checkNotNull(integrationScenarioService);
	}

	@Override
	public Page<Activity> list(int offset, int pageSize, ActivityFilter filter) {
		// Arguments are checked before any storage call. For example, offset 0 with pageSize 1 is
		// the smallest accepted request, while pageSize 0 throws an IllegalArgumentException.
		checkArgument(offset >= 0, "offset must be >= 0");
		checkArgument(pageSize >= 1, "pageSize must be >= 1");
		checkFilter(filter);

		return storageService.list(offset, pageSize, toStorageServiceFilter(filter));
	}

	@Override
	public long retrieveCount(ActivityFilter filter) {
		checkFilter(filter);

		// This uses the same translation as list, so the count covers the same matches that paging
		// walks through.
		return storageService.retrieveCount(toStorageServiceFilter(filter));
	}

	@Override
	public void delete(ActivityFilter filter) {
		checkFilter(filter);

		storageService.remove(toStorageServiceFilter(filter));
	}

	private ArtifactEventStorageFilter toStorageServiceFilter(ActivityFilter filter) {
		// A scenario filter is turned into the ids of that scenario's integrations; with no
		// scenario no integration restriction is set.
		Optional<List<String>> integrationIds = filter.getIntegrationScenarioId()
				.map(integrationScenarioService::retrieve)
				.map(IntegrationScenario::getIntegrationIds);

		// Only integration, text and created time frame carry over to the storage filter.
		return ArtifactEventStorageFilter.builder()
				.integrationIds(integrationIds)
				.text(filter.getText())
				.textFilterType(filter.getTextFilterType())
				.createdTimeFrame(filter.getCreatedTimeFrame())
				.create();
	}

	/**
	 * This is the shared precondition for all three public methods. A null filter throws a
	 * NullPointerException, and a disallowed field throws an IllegalArgumentException.
	 */
	private void checkFilter(ActivityFilter filter) {
		checkNotNull(filter, "Must provide a filter");
		// Historical activity has no event state or last attempt time, so filters using them are
		// rejected rather than silently ignored.
		checkArgument(!filter.getEventState().isPresent(), "Must not provide an event state on the filter");
		checkArgument(!filter.getLastAttemptTimeFrame().isPresent(),
				"Must not provide a last attempt time frame on the filter");
	}
}
