/*
 * Removes stored records tied to integrations (artifact events, application errors, association
 * pairs, route activities and artifact references) and evicts two artifact caches. Callers can
 * clear one integration by id, all integrations at once, or those no longer returned by the
 * integration service. The last path is guarded by an atomic flag, so a call made while another is
 * running logs and returns instead of running a second pass. It reads the current integration ids
 * once and builds its matching predicates from that single snapshot.
 */
package com.selvovo.internal.services.sql;

import com.selvovo.hub.artifact.sql.SqlArtifactReferenceStorageService;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.association.ArtifactAssociationPairStorageService;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.route.RouteActivityService;
import com.selvovo.internal.services.sql.artifact.tracking.CachingArtifactTrackingService;
import com.selvovo.internal.services.sql.artifactrevision.ArtifactRevisionCache;
import com.selvovo.services.integration.IntegrationCleanupService;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class SqlIntegrationCleanupService implements IntegrationCleanupService {
	private final IntegrationService integrationService;
	private final ApplicationErrorService errorService;
	private final ArtifactEventStorageService eventStorageService;
	private final SqlArtifactReferenceStorageService sqlArtifactReferenceStorageService;
	private final ArtifactAssociationPairStorageService artifactAssociationPairStorageService;
	private final RouteActivityService routeActivityService;
	/**
	 * True only while removeEntriesAssociatedWithDeletedIntegrations is running; its compareAndSet
	 * lets only one caller in at a time.
	 */
	private final AtomicBoolean cleanupDeletedIntegrationsInProgress = new AtomicBoolean();
	private final Logger logger;
	private final ArtifactRevisionCache artifactRevisionCache;
	private final CachingArtifactTrackingService cachingArtifactTrackingService;

	/**
	 * Injection entry point; delegates to the full constructor, adding a logger named after this
	 * class.
	 */
	@Inject
	SqlIntegrationCleanupService(final IntegrationService integrationService,
			final ApplicationErrorService errorService,
			final ArtifactEventStorageService eventStorageService,
			final SqlArtifactReferenceStorageService sqlArtifactReferenceStorageService,
			final ArtifactAssociationPairStorageService artifactAssociationPairStorageService,
			final RouteActivityService routeActivityService,
			final ArtifactRevisionCache artifactRevisionCache,
			final CachingArtifactTrackingService cachingArtifactTrackingService) {
		this(integrationService, errorService, eventStorageService, sqlArtifactReferenceStorageService,
				artifactAssociationPairStorageService, routeActivityService, artifactRevisionCache,
				cachingArtifactTrackingService, LoggerFactory.getLogger(SqlIntegrationCleanupService.class));
	}

	/**
	 * Package-private constructor that takes the logger explicitly, so the caller chooses where
	 * log output goes.
	 */
	SqlIntegrationCleanupService(final IntegrationService integrationService,
			final ApplicationErrorService errorService,
			final ArtifactEventStorageService eventStorageService,
			final SqlArtifactReferenceStorageService sqlArtifactReferenceStorageService,
			final ArtifactAssociationPairStorageService artifactAssociationPairStorageService,
			final RouteActivityService routeActivityService,
			final ArtifactRevisionCache artifactRevisionCache,
			final CachingArtifactTrackingService cachingArtifactTrackingService,
			final @NonNull Logger logger) {
		this.integrationService = integrationService;
		this.errorService = errorService;
		this.eventStorageService = eventStorageService;
		this.sqlArtifactReferenceStorageService = sqlArtifactReferenceStorageService;
		this.artifactAssociationPairStorageService = artifactAssociationPairStorageService;
		this.routeActivityService = routeActivityService;
		this.artifactRevisionCache = artifactRevisionCache;
		this.cachingArtifactTrackingService = cachingArtifactTrackingService;
		this.logger = logger;
	}

	/**
	 * Remove all activities associated with the given {@link Integration} ID
	 * 
	 * @param integrationId
	 */
	@Override
	public void removeEntriesAssociatedWithIntegration(String integrationId) {
		// The event store takes the id itself, while the stores further down take a predicate;
		// integrationId::equals matches only this exact id.
		eventStorageService.removeByIntegrationId(integrationId);
		// An error is dropped if any one of its element handles is an Integration with this id,
		// even when the error also names other elements.
		errorService.removeApplicationErrors(e -> {
			// remove any application error that refers to the specified integrationId
			return e.getParticipantContext().getElementHandles().stream().anyMatch(handle -> {
				return Integration.class.equals(handle.getElementClass()) && integrationId.equals(handle.getId());
			});
		});
		artifactAssociationPairStorageService.removeByIntegrationId(integrationId::equals);

		routeActivityService.removeByIntegrationId(integrationId::equals);
		sqlArtifactReferenceStorageService.removeByIntegrationId(integrationId::equals);
		// Both caches are evicted in full rather than per integration, and only after every store
		// has been cleared.
		artifactRevisionCache.evictAll();
		cachingArtifactTrackingService.evictAll();
	}

	/**
	 * Remove all activities associated with all {@link Integration}s.
	 * 
	 */
	@Override
	public void removeAllEntriesAssociatedWithIntegrations() {
		eventStorageService.removeAll();
		// Unlike the single-id variant, this removes every error that names any integration,
		// whatever its id.
		errorService.removeApplicationErrors(e -> {
			// remove any application error that refers to any integration
			return e.getParticipantContext().getElementHandles().stream().anyMatch(handle -> {
				return Integration.class.equals(handle.getElementClass());
			});
		});
		artifactAssociationPairStorageService.removeAll();
		routeActivityService.removeAll();
		sqlArtifactReferenceStorageService.removeAll();
		artifactRevisionCache.evictAll();
		cachingArtifactTrackingService.evictAll();
	}

	/**
	 * @see com.selvovo.services.integration.IntegrationCleanupService#removeEntriesAssociatedWithDeletedIntegrations()
	 */
	@Override
	public void removeEntriesAssociatedWithDeletedIntegrations() {
		// The flag flips from false to true only for the caller that finds it false. If two
		// threads call at once, the second sees true, gets false here and skips the cleanup.
		boolean shouldCleanup = cleanupDeletedIntegrationsInProgress.compareAndSet(false, true);
		if (!shouldCleanup) {
			logger.info("Skipping cleanup of any deleted integrations as previous cleanup still in progress.");
			return;
		}
		// The finally block clears the flag even if a store throws, so a failed run does not block
		// every later run.
		try {
			// The ids are read once, so each removal step below is judged against the same set.
			Set<String> currentIntegrationIds = getCurrentIntegrationIds();
			removeActivitiesForAbsentIntegrations(currentIntegrationIds);
			removeErrorsForAbsentIntegrations(currentIntegrationIds);
			// Each store gets its own predicate, but all of them are built from the same snapshot.
			artifactAssociationPairStorageService.removeByIntegrationId(getUnusedIntegrationIdMatcher(currentIntegrationIds));
			routeActivityService.removeByIntegrationId(getUnusedIntegrationIdMatcher(currentIntegrationIds));
			sqlArtifactReferenceStorageService.removeByIntegrationId(getUnusedIntegrationIdMatcher(currentIntegrationIds));
		} finally {
			cleanupDeletedIntegrationsInProgress.set(false);
		}
	}

	/**
	 * Reports whether a cleanup is currently running; the value can change as soon as it is read.
	 */
	public boolean isCleanupDeletedIntegrationsInProgress() {
		return cleanupDeletedIntegrationsInProgress.get();
	}

	/**
	 * Collecting into a set makes the later contains checks cheap and removes any duplicate ids.
	 */
	private Set<String> getCurrentIntegrationIds() {
		return integrationService.list().stream().map(Integration::getId).collect(Collectors.toSet());
	}

	private void removeErrorsForAbsentIntegrations(Set<String> currentIntegrationIds) {
		errorService.removeApplicationErrors(hasMissingIntegration(currentIntegrationIds));
	}

	/**
	 * Only ids that still have stored events are checked. For example, with events for {a, b} and
	 * current ids {a}, only b's events are removed.
	 */
	private void removeActivitiesForAbsentIntegrations(Set<String> currentIntegrationIds) {
		eventStorageService.retrieveIntegrationIdsHavingEvents().stream()
				.filter(getUnusedIntegrationIdMatcher(currentIntegrationIds))
				.forEach(eventStorageService::removeByIntegrationId);
	}

	/**
	 * @param integrationIds
	 *            list of current integration IDS
	 * @return a predicate that will match only {@link ApplicationError}s that are linked to an removed
	 *         {@link Integration}
	 */
	Predicate<ApplicationError> hasMissingIntegration(Set<String> integrationIds) {
		// Errors with no Integration handles never match, so they are kept.
		return error -> {
			return error.getParticipantContext().getElementHandles().stream()
					.anyMatch(p -> doesHandleReferToMissingIntegration(p, integrationIds));
		};
	}

	/**
	 * Both conditions are needed: the handle's class must be exactly Integration (equals, not a
	 * subclass check), and its id must be absent from the set.
	 */
	private boolean doesHandleReferToMissingIntegration(ElementHandle element, Set<String> integrationIds) {
		return Integration.class.equals(element.getElementClass()) && !integrationIds.contains(element.getId());
	}

	/**
	 * Matches any id not in the snapshot, including ids of integrations created after the snapshot
	 * was taken.
	 */
	private Predicate<String> getUnusedIntegrationIdMatcher(Set<String> currentIntegrationIds) {
		return integrationId -> !currentIntegrationIds.contains(integrationId);
	}

}
