/*
 * Answers whether a time tracking integration depends on a given artifact model or entity mapping,
 * and finds the repository collection for a mapping. Each query filters the current repository
 * collections with a predicate and collects their ids. It then checks whether any listed
 * integration references one of those ids and has the time tracking integration style. Collections
 * and integrations are listed again on every call, and nothing is cached between queries.
 */
package com.selvovo.internal.hub.sync.timetracking;

import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.internal.hub.sync.SynchronizationIntegrationStylesConfiguration;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

/**
 * A helper for querying aspects of time tracking integrations.
 */
@Component
class WorklogMigrationService {

	private final IntegrationService integrationService;
	/**
	 * Held as a Provider, so the collection service is obtained through get() on each query rather
	 * than at construction.
	 */
	private final Provider<RepositoryCollectionService> repositoryCollectionService;

	@Inject
	WorklogMigrationService(IntegrationService integrationService,
			Provider<RepositoryCollectionService> repositoryCollectionService) {
		this.integrationService = integrationService;
		this.repositoryCollectionService = repositoryCollectionService;
	}

	public boolean isTimeTrackingIntegrationUsingArtifactModel(String artifactModelId) {
		List<String> collectionIds = getRepositoryCollectionIds((c) -> {
			// Objects.equals lets a null model id match collections whose artifact model id is
			// also null.
			return Objects.equals(artifactModelId, c.getArtifactModelId());
		});
		return isTimeTrackingIntegrationUsingAnyCollection(collectionIds);
	}

	public boolean isTimeTrackingIntegrationUsingArtifactEntityMapping(String mappingId) {
		Predicate<RepositoryCollection> predicate = getRepositoryCollectionPredicateByMappingId(mappingId);
		return isTimeTrackingIntegrationUsingAnyCollection(getRepositoryCollectionIds(predicate));
	}

	private boolean isTimeTrackingIntegrationUsingAnyCollection(List<String> collectionIds) {
		// With no matching collections the answer is false at once, and the integration list is
		// never fetched.
		return !collectionIds.isEmpty()
				&& integrationService
						.list()
						.stream()
						.anyMatch(
								(i) -> {
									// An integration counts only if it shares at least one
									// collection id with the matches and its style equals the time
									// tracking style; for example, a matching id on another style
									// is ignored.
									return i.getCollectionIds().stream().anyMatch(collectionIds::contains)
											&& SynchronizationIntegrationStylesConfiguration.TIME_TRACKING_INTEGRATION_STYLE
													.equals(i.getIntegrationStyle());
								});
	}

	private List<String> getRepositoryCollectionIds(Predicate<RepositoryCollection> predicate) {
		return getRepositoryCollectionStream(predicate).map(Collection::getId).collect(Collectors.toList());
	}

	public Optional<RepositoryCollection> getRepositoryCollectionByMappingId(String mappingId) {
		Predicate<RepositoryCollection> predicate = getRepositoryCollectionPredicateByMappingId(mappingId);
		// When several collections use the mapping, the first in the service's list order is
		// returned; if none match, the result is empty.
		return getRepositoryCollectionStream(predicate).findFirst();
	}

	private Predicate<RepositoryCollection> getRepositoryCollectionPredicateByMappingId(String mappingId) {
		return (repositoryCollection) -> {
			// The mapping id may appear on either the from side or the to side of the collection's
			// mappings.
			return repositoryCollection.getMappingFromModelIds().contains(mappingId)
					|| repositoryCollection.getMappingToModelIds().contains(mappingId);
		};
	}

	private Stream<RepositoryCollection> getRepositoryCollectionStream(Predicate<RepositoryCollection> predicate) {
		return repositoryCollectionService.get().list().stream().filter(predicate);
	}
}
