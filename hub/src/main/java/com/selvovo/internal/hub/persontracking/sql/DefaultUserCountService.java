/*
 * Counts the distinct users seen in a date range by making each observed person handle a graph
 * vertex and each configured reconciliation override between two observed handles an edge, so each
 * connected group counts once. Each query first flushes buffered observations and refreshes person
 * metadata, then re-reads settings, then asks the SQL user count service for the handle ids left
 * after the settings' exclusions. The visitor methods turn the chosen ids into metadata records
 * through the person handle store. Only countUsers goes through the Spring cache that clearCache
 * empties.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.person.PersonHandleRecord;
import com.selvovo.hub.person.PersonMetadataRetrievalService;
import com.selvovo.hub.person.PersonObservationRecord;
import com.selvovo.hub.person.UserCountService;
import com.selvovo.hub.person.settings.UserCountSettings;
import com.selvovo.hub.person.settings.UserCountSettings.CategorizedField;
import com.selvovo.hub.person.settings.UserCountSettings.FieldCategory;
import com.selvovo.hub.person.settings.UserCountSettingsService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.jgrapht.Graph;
import org.jgrapht.alg.connectivity.ConnectivityInspector;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.DefaultUndirectedGraph;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

/**
 * Counts users and visits person handles observed within a date range.
 * 
 */
@CacheConfig(cacheNames = DefaultUserCountServiceCacheConfiguration.CACHE_NAME)
@Component
public class DefaultUserCountService implements UserCountService {

	/**
	 * Settings are not held in these fields but fetched on every call, so the next query sees a
	 * settings change.
	 */
	private final UserCountSettingsService userCountSettingsService;
	private final SqlUserCountService sqlUserCountService;
	private final SqlPersonHandleStore sqlPersonHandleStore;
	private final PersonMetadataRetrievalService personMetadataRetrievalService;
	private final SqlPersonObservationDelayedWriteCache sqlPersonObservationDelayedWriteCache;

	@Inject
	public DefaultUserCountService(UserCountSettingsService userCountSettingsService,
			SqlUserCountService sqlUserCountService, SqlPersonHandleStore sqlPersonHandleStore,
			PersonMetadataRetrievalService personMetadataRetrievalService,
			SqlPersonObservationDelayedWriteCache sqlPersonObservationDelayedWriteCache) {
		this.userCountSettingsService = userCountSettingsService;
		this.sqlUserCountService = sqlUserCountService;
		this.sqlPersonHandleStore = sqlPersonHandleStore;
		this.personMetadataRetrievalService = personMetadataRetrievalService;
		this.sqlPersonObservationDelayedWriteCache = sqlPersonObservationDelayedWriteCache;
	}

	/**
	 * Cached per start and end date pair. On a hit, the flush and graph build in
	 * getReconciledHandles are skipped, so the value can lag behind new observations until the
	 * entry is evicted or expires.
	 */
	@Override
	@Cacheable
	public int countUsers(LocalDate startDate, LocalDate endDate) {
		return getReconciledHandles(startDate, endDate).size();
	}

	/**
	 * Returns the reasons only when they account for every repository field of the observation,
	 * and an empty list otherwise. Example: fields {assignee, cc} with watcher field cc give
	 * IS_WATCHER, but assignee remains, so the result is empty; fields {cc} alone give
	 * [IS_WATCHER].
	 */
	@Override
	public List<ExclusionReason> isObservationExcludedByCategorizedFields(PersonObservationRecord observation) {

		String integrationId = observation.getIntegrationId();
		String repositoryId = observation.getRepositoryId();
		UserCountSettings userCountSettings = userCountSettingsService.retrieveSettings();
		List<String> itsmIntegrationIds = userCountSettings.getItsmIntegrationIds();
		Collection<CategorizedField> configuredFields = userCountSettings.getCategorizedPersonFieldsPerRepository()
				.get(repositoryId);
		Set<String> watcherFields = configuredFields.stream()
				.filter(f -> f.getCategory().equals(FieldCategory.WATCHER))
				.map(CategorizedField::getFieldLabel).collect(Collectors.toSet());
		Set<String> requesterFields =
				configuredFields.stream().filter(f -> f.getCategory().equals(FieldCategory.REQUESTER))
						.map(CategorizedField::getFieldLabel).collect(Collectors.toSet());

		ImmutableList.Builder<ExclusionReason> reasons = ImmutableList.builder();
		// This is a mutable copy. Each rule removes the fields it accounts for, and whatever
		// remains decides whether the observation still counts.
		Set<String> repositoryFieldNames = new HashSet<>(observation.getRepositoryFieldNames());
		if (repositoryFieldNames.removeAll(watcherFields)) {
			reasons.add(ExclusionReason.IS_WATCHER);
		}
		// Requester fields exclude only for ITSM integrations. The test reads the unreduced field
		// list, so a field that was already removed as a watcher still triggers it.
		if (itsmIntegrationIds.contains(integrationId) && observation.getRepositoryFieldNames().stream()
				.anyMatch(requesterFields::contains)) {
			repositoryFieldNames.removeAll(requesterFields);
			reasons.add(ExclusionReason.IS_EXCLUDED_REQUESTER);
		}
		// An excluded integration accounts for every field, so with this reason the result is
		// never empty.
		if (userCountSettings.getExcludedIntegrationIds().contains(integrationId)) {
			repositoryFieldNames.clear();
			reasons.add(ExclusionReason.IN_EXCLUDED_INTEGRATION);
		}
		if (repositoryFieldNames.isEmpty()) {
			return reasons.build();
		}
		return ImmutableList.of();

	}

	/**
	 * Unreconciled users are based on person handles observed during the specified time range AFTER excluding any
	 * person handles from the user counting settings.
	 * The consumer is called with person metadata for each unreconciled person.
	 */
	@Override
	public void visitUnreconciledPersons(LocalDate startDate, LocalDate endDate,
			Consumer<PersonHandleRecord> consumer) {
		// ensure person metadata is up to date before querying
		flushPersonObservationsWithMetadata();

		UserCountSettings userCountSettings = userCountSettingsService.retrieveSettings();
		List<String> unreconciledHandles = new ArrayList<>();
		// Ids are gathered first so the store receives them as one list.
		sqlUserCountService.visitUnreconciledPersonHandleIds(startDate, endDate,
				userCountSettings, unreconciledHandles::add);
		sqlPersonHandleStore.getMetadataByHandleId(unreconciledHandles, consumer);
	}

	@Override
	public void visitReconciledPersons(LocalDate startDate, LocalDate endDate,
			Consumer<PersonHandleRecord> consumer) {
		// Recomputes the graph on every call. Only one representative id per connected group is
		// visited, not the group's other handles.
		List<String> handles = getReconciledHandles(startDate, endDate);
		sqlPersonHandleStore.getMetadataByHandleId(handles, consumer);
	}
	
	@Override
	public void visitUnmatchedPersons(LocalDate startDate, LocalDate endDate,
			Consumer<PersonHandleRecord> consumer) {
		flushPersonObservationsWithMetadata();

		UserCountSettings userCountSettings = userCountSettingsService.retrieveSettings();
		Graph<String, DefaultEdge> personHandleGraph = new DefaultUndirectedGraph<>(DefaultEdge.class);

		// The graph serves only as a vertex set here; no edges are added.
		sqlUserCountService.visitUnreconciledPersonHandleIds(startDate, endDate,
				userCountSettings, personHandleGraph::addVertex);

		Set<String> handles = new HashSet<>();
		// Collects the override endpoints that were not observed in the range; the HashSet drops
		// an id named by several overrides. Example: with override (a, z) and only a observed, z
		// is visited.
		userCountSettings.getPersonReconciliationOverrides().forEach(o -> {
			String handleId = o.getHandleId();
			String otherHandleId = o.getOtherHandleId();
			if (!personHandleGraph.containsVertex(handleId)) {
				handles.add(handleId);
			}
			if (!personHandleGraph.containsVertex(otherHandleId)) {
				handles.add(otherHandleId);
			}
		});
		sqlPersonHandleStore.getMetadataByHandleId(new ArrayList<>(handles), consumer);
	}

	/**
	 * Removes every entry of the configured cache; the aspect calls this after settings updates.
	 * The annotation acts only when the call passes through the Spring proxy.
	 */
	@CacheEvict(allEntries = true)
	public void clearCache() {
		// All the work done by the annotation
	}

	private List<String> getReconciledHandles(LocalDate startDate, LocalDate endDate) {
		// ensure person metadata is up to date before querying
		flushPersonObservationsWithMetadata();

		UserCountSettings userCountSettings = userCountSettingsService.retrieveSettings();
		Graph<String, DefaultEdge> personHandleGraph = new DefaultUndirectedGraph<>(DefaultEdge.class);

		sqlUserCountService.visitUnreconciledPersonHandleIds(startDate, endDate,
				userCountSettings, personHandleGraph::addVertex);

		userCountSettings.getPersonReconciliationOverrides().forEach(o -> {
			String handleId = o.getHandleId();
			String otherHandleId = o.getOtherHandleId();
			// An override is applied only when both of its handles were observed, so it cannot
			// pull an unseen handle into the count. The graph allows no parallel edges, so
			// duplicate overrides add nothing.
			if (personHandleGraph.containsVertex(handleId) && personHandleGraph.containsVertex(otherHandleId)) {
				personHandleGraph.addEdge(handleId, otherHandleId);
			}
		});

		// Each connected group is represented by its lexicographically smallest id. Example:
		// vertices a, b, c, d with overrides (a,b), (b,c), (a,x): x is unseen so (a,x) is skipped,
		// and groups {a,b,c} and {d} give [a, d], a count of 2.
		return new ConnectivityInspector<>(personHandleGraph).connectedSets().stream()
				.filter(set -> !set.isEmpty())
				.map(set -> new TreeSet<>(set).first())
				.collect(Collectors.toList());

	}

	private void flushPersonObservationsWithMetadata() {
		// Buffered observations are written first so that the metadata retrieval and the queries
		// after it see them.
		sqlPersonObservationDelayedWriteCache.flush();
		personMetadataRetrievalService.retrievePersonMetadata();
	}
}
