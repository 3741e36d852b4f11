/*
 * Turns an ActivityFilter into the storage-layer filters used to query stored artifact events, and
 * into an in-memory predicate over storage entries. The scenario id and enabled flag are both
 * resolved into explicit integration id lists. To do this, every integration is listed from
 * IntegrationService and scenario membership is read from IntegrationScenarioService. Text, text
 * filter type, time frames and event state are passed through, with event state mapped to the
 * storage enum. The only state is the injected services, so each call reads integrations afresh.
 */
package com.selvovo.internal.services.activity;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.selvovo.hub.activity.ActivityFilter;
import com.selvovo.hub.artifactevent.ArtifactEventSearchTextService;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterStorageFilter;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilterBuilder;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.integration.IntegrationService;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ActivityFilterConverter {

	private final IntegrationService integrationService;

	private final IntegrationScenarioService integrationScenarioService;

	private final ArtifactEventSearchTextService artifactEventSearchTextService;

	@Inject
	ActivityFilterConverter(IntegrationService integrationService,
			IntegrationScenarioService integrationScenarioService,
			ArtifactEventSearchTextService artifactEventSearchTextService) {
		this.integrationService = Preconditions.checkNotNull(integrationService);
		this.integrationScenarioService = Preconditions.checkNotNull(integrationScenarioService);
		this.artifactEventSearchTextService = Preconditions.checkNotNull(artifactEventSearchTextService);
	}

	/**
	 * Observe events are left out unless the two-argument overload is called with true.
	 */
	ArtifactEventStorageFilter toStorageServiceFilter(ActivityFilter filter) {
		return toStorageServiceFilter(filter, false);
	}

	/**
	 * The error-filter variant carries only the integration restriction and the text; state, time
	 * frames and text filter type are not applied.
	 */
	ArtifactEventErrorFilterStorageFilter toErrorFilterStorageServiceFilter(ActivityFilter filter) {
		return ArtifactEventErrorFilterStorageFilter.createFilter(
				integrationFilter(filter.getIntegrationScenarioId(), filter.getIntegrationEnabled()), filter.getText());
	}

	ArtifactEventStorageFilter toStorageServiceFilter(ActivityFilter filter, boolean includeObserveEvents) {
		ArtifactEventStorageFilterBuilder storageFilter = ArtifactEventStorageFilter.builder()
				.integrationIds(integrationFilter(filter.getIntegrationScenarioId(), filter.getIntegrationEnabled()))
				.text(filter.getText()).textFilterType(filter.getTextFilterType())
				.eventState(toEventState(filter.getEventState())).createdTimeFrame(filter.getCreatedTimeFrame())
				.lastAttemptTimeFrame(filter.getLastAttemptTimeFrame()).includeObserveEvents(includeObserveEvents);
		return storageFilter.create();
	}

	/**
	 * Both id lists are computed once, when the predicate is built, so integrations or scenarios
	 * changed afterwards are not seen by it. The enabled list is built even without an enabled
	 * criterion, because the predicate then is always true. As a result, an entry whose
	 * integration id is not in integrationService.list() never matches.
	 */
	Predicate<ArtifactEventStorageEntry> toProcessingEventEntryPredicate(ActivityFilter filter) {
		List<String> integrationIdsMatchingEnabledFilter = integrationService.list().stream()
				.filter(integrationEnabledPredicate(filter.getIntegrationEnabled())).map(Integration::getId)
				.collect(Collectors.toList());
		Optional<List<String>> integrationIdsMatchingIntegrationFilter = filter.getIntegrationScenarioId()
				.map(integrationScenarioService::retrieve)
				.map(IntegrationScenario::getIntegrationIds);
		// The filter text is lowercased with the default locale before the contains check on the
		// entry's search text. An absent text, or an absent scenario id, lets the entry pass. An
		// absent text filter type behaves as inclusive, and only EXCLUSIVE inverts the match.
		return e -> integrationIdsMatchingEnabledFilter.contains(e.getIntegrationId())
				&& integrationIdsMatchingIntegrationFilter.map(ids -> ids.contains(e.getIntegrationId())).orElse(true)
				&& filter.getText().map(text -> text.toLowerCase(Locale.getDefault())).map(text -> {
					if (filter.getTextFilterType().isPresent()
							&& ArtifactEventStorageFilter.TextFilterType.EXCLUSIVE
									.equals(filter.getTextFilterType().get())) {
						return !artifactEventSearchTextService.toSearchText(e).contains(text);
					} else {
						return artifactEventSearchTextService.toSearchText(e).contains(text);
					}
				}).orElse(true);
	}

	/**
	 * An empty Optional means no integration restriction at all. A present but empty list means
	 * both criteria were given or one was, yet no integration satisfied them. For example,
	 * enabled=true with a scenario whose integrations are all disabled yields Optional.of(empty
	 * list).
	 */
	private Optional<List<String>> integrationFilter(Optional<String> integrationScenarioId,
			Optional<Boolean> integrationEnabled) {
		if (!integrationScenarioId.isPresent() && !integrationEnabled.isPresent()) {
			return Optional.empty();
		}
		return integrationService.list().stream().filter(integrationEnabledPredicate(integrationEnabled))
				.filter(integrationScenarioIdPredicate(integrationScenarioId))
				.map(integration -> integration.getId())
				.collect(Collectors.collectingAndThen(Collectors.toList(), Optional::of));
	}

	private Predicate<Integration> integrationEnabledPredicate(Optional<Boolean> integrationEnabled) {
		if (integrationEnabled.isPresent()) {
			return integration -> integrationEnabled.get().equals(integration.isEnabled());
		}
		return Predicates.alwaysTrue();
	}

	/**
	 * The scenario is retrieved again for every integration the stream tests, not once per call.
	 */
	private Predicate<Integration> integrationScenarioIdPredicate(Optional<String> integrationScenarioId) {
		if (integrationScenarioId.isPresent()) {
			return integration -> integrationScenarioService
					.retrieve(integrationScenarioId.get())
					.getIntegrationIds()
					.contains(integration.getId());
		}
		return Predicates.alwaysTrue();
	}

	/**
	 * IGNORED_WITH_FAILURE maps to the same storage state as WITH_FAILURE. PROCESSING and HISTORIC
	 * are rejected with IllegalArgumentException. Any other constant reaches the default branch
	 * and fails with IllegalStateException.
	 */
	private Optional<ArtifactEventStorageFilter.EventState> toEventState(Optional<ActivityFilter.EventState> eventState) {
		return eventState.map(state -> {
			switch (state) {
			case WITH_FAILURE:
				return ArtifactEventStorageFilter.EventState.WITH_FAILURE;
			case PENDING:
				return ArtifactEventStorageFilter.EventState.PENDING;
			case IGNORED_WITH_FAILURE:
				return ArtifactEventStorageFilter.EventState.WITH_FAILURE;
			case PROCESSING:
			case HISTORIC:
				throw new IllegalArgumentException();
			default:
				throw new IllegalStateException(MessageFormat.format("Not implemented: {0}", eventState.get()));
			}
		});
	}

}
