/*
 * Finds the artifact event sources of an integration and connects them to an ArtifactEventChannel.
 * Sources come either from the routed lookup or from the integration's left collections, and are
 * split by wiring kind into collection-partition sources and the rest, called REST sources.
 * Partition sources are bucketed by integration side, then by repository, then by the set of
 * search definitions computed for each source on a thread pool, and each bucket is connected once
 * with its shared search set. REST sources are connected one at a time with no search definitions.
 * Partition sources passed in must have a CollectionPartition as configuration element, as
 * getPartitionEventSources ensures, because grouping casts to it.
 */
package com.selvovo.services.integration;

import com.google.common.base.Predicates;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.executor.ExecutorShutdownService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.services.artifact.event.ArtifactEventSource;
import com.selvovo.services.artifact.event.ArtifactEventSourceConnectionService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Connects the artifact event sources of an integration to event channels.
 */
@Component
class IntegrationArtifactEventSourceConnectionService {
	private final ArtifactEventSourceConnectionService artifactEventSourceConnectionService;
	private final CollectionService collectionService;
	private final IntegrationCollectionPartitionSearchDefinitionFactory searchDefinitionFactory;
	private final RepositoryCollectionService repositoryCollectionService;
	private final ExecutorShutdownService executorShutdownService;
	/**
	 * Handed to the executor shutdown service when the per-call thread pool is closed.
	 */
	private final Logger logger = LoggerFactory.getLogger(IntegrationArtifactEventSourceConnectionService.class);

	@Inject
	IntegrationArtifactEventSourceConnectionService(ArtifactEventSourceConnectionService artifactEventSourceConnectionService,
			CollectionService collectionService,
			IntegrationCollectionPartitionSearchDefinitionFactory integrationCollectionPartitionSearchDefinitionFactory,
			RepositoryCollectionService repositoryCollectionService, ExecutorShutdownService executorShutdownService) {
		this.artifactEventSourceConnectionService = artifactEventSourceConnectionService;
		this.collectionService = collectionService;
		this.searchDefinitionFactory = integrationCollectionPartitionSearchDefinitionFactory;
		this.repositoryCollectionService = repositoryCollectionService;
		this.executorShutdownService = executorShutdownService;
	}

	/**
	 * Connect a set of artifact event sources to the given channel.
	 */
	public void connectPartitionEventSourcesToChannel(Integration integration,
			List<ArtifactEventSource> partitionEventSources, ArtifactEventChannel channel) {
		// Sources are grouped by integration side, repository and equivalent
		// search definitions; each group is connected once.
		groupEventSourcesWithEquivalentSearchDefinitionsAndRepository(integration, partitionEventSources).entrySet()
				.forEach(entry -> artifactEventSourceConnectionService.connectArtifactEventSourcesToChannel(entry.getKey(),
						entry.getValue(), channel));
	}

	/**
	 * Connect the REST event sources for the specified integration
	 */
	public void connectRestEventSourcesToChannel(Integration integration, ArtifactEventChannel channel) {
		// Each REST source gets its own connection with an empty search-definition set, so REST
		// sources are never grouped.
		getRestEventSources(integration).forEach(source -> artifactEventSourceConnectionService
				.connectArtifactEventSourcesToChannel(ImmutableList.of(source), Collections.emptySet(), channel));
	}

	/**
	 * Get the artifact event sources of the given integration that are wired
	 * through collection partitions.
	 */
	public List<ArtifactEventSource> getPartitionEventSources(Integration integration) {
		// getRestEventSources applies the negated predicate to the same listing, so every listed
		// source lands in exactly one of the two lists.
		return listSourcesForIntegration(integration).stream().filter(
				artifactEventSourceConnectionService::isCollectionPartitionArtifactEventSourceWiring)
				.collect(Collectors.toList());
	}

	private List<ArtifactEventSource> getRestEventSources(Integration integration) {
		return listSourcesForIntegration(integration).stream()
				.filter(Predicates.not(
						artifactEventSourceConnectionService::isCollectionPartitionArtifactEventSourceWiring))
				.collect(Collectors.toList());
	}

	/**
	 * Get the full list of artifact sources for an integration
	 */
	List<ArtifactEventSource> listSourcesForIntegration(Integration integration) {
		// Without routing support only the left collections are scanned for sources; the right
		// collections are not consulted here.
		if (integration.getIntegrationStyle().getConstraints().isRoutingSupported()) {
			return artifactEventSourceConnectionService.listRoutedSourcesForIntegration(integration);
		} else {
			return integration.getLeftCollectionIds().stream().map(collectionService::retrieve)
					.map(artifactEventSourceConnectionService::listSourcesProvidedByCollection)
					.flatMap(Collection::stream).collect(Collectors.toList());

		}
	}

	/**
	 * Computes a set of artifact sources with equivalent search definitions and
	 * repository.
	 */
	private Map<List<ArtifactEventSource>, Set<SearchDefinition>> groupEventSourcesWithEquivalentSearchDefinitionsAndRepository(
			Integration integration, List<ArtifactEventSource> partitionEventSources) {
		// Keyed by the group of sources, valued by the search set they all share; because grouping
		// is by side and repository first, sources with equal searches on different sides or
		// repositories stay in separate entries.
		Map<List<ArtifactEventSource>, Set<SearchDefinition>> searchesByEventSource = new HashMap<>();

		for (List<ArtifactEventSource> sourcesByIntegrationSide : groupByIntegrationSide(integration,
				partitionEventSources)) {
			for (List<ArtifactEventSource> sources : groupByRepository(sourcesByIntegrationSide).values()) {
				// Inverts the searches-to-sources grouping so the sources become the key.
				groupEventSourcesBySearchDefinitions(integration, sources).entrySet().stream()
						.forEach(entry -> searchesByEventSource.put(entry.getValue(), entry.getKey()));
			}
		}

		return searchesByEventSource;
	}

	/**
	 * @return a List of exactly 2 Lists, with the event sources bundled by
	 *         which side of the integration they affect.
	 */
	private List<List<ArtifactEventSource>> groupByIntegrationSide(Integration integration,
			List<ArtifactEventSource> partitionEventSources) {
		Set<String> leftCollectionIds = Sets.newHashSet(integration.getLeftCollectionIds());
		// Collects the partition ids of every repository collection whose id is one of the
		// integration's left collection ids.
		Set<String> leftCollectionPartitionIds = repositoryCollectionService.list().stream()
				.filter(repositoryCollection -> leftCollectionIds.contains(repositoryCollection.getId()))
				.map(repositoryCollection -> repositoryCollection.getCollectionPartitionIds())
				.flatMap(Collection::stream).collect(Collectors.toSet());
		List<ArtifactEventSource> leftSources = new ArrayList<>();
		List<ArtifactEventSource> rightSources = new ArrayList<>();

		partitionEventSources.stream().forEach(eventSource -> {
			// Any partition not owned by a left collection is counted as right-side.
			if (leftCollectionPartitionIds.contains(getPartition(eventSource).getId())) {
				leftSources.add(eventSource);
			} else {
				rightSources.add(eventSource);
			}
		});

		// Always two lists in left, right order; an empty list yields no repository groups and so
		// no connections.
		return ImmutableList.of(leftSources, rightSources);
	}

	/**
	 * Groups the artifact sources by their computed search definitions.
	 */
	private Map<Set<SearchDefinition>, List<ArtifactEventSource>> groupEventSourcesBySearchDefinitions(
			Integration integration, List<ArtifactEventSource> sources) {
		ListMultimap<Set<SearchDefinition>, ArtifactEventSource> sourcesBySearches = ArrayListMultimap.create();
		computeSearchDefinitionsInParallel(integration, sources)
				.forEach(entry -> sourcesBySearches.put(entry.getKey(), entry.getValue()));
		// Keys are sets, so sources whose search definitions are equal in content share one key
		// regardless of the order the factory produced them in.
		return Multimaps.asMap(sourcesBySearches);
	}

	private List<Map.Entry<Set<SearchDefinition>, ArtifactEventSource>> computeSearchDefinitionsInParallel(
			Integration integration, List<ArtifactEventSource> sources) {
		// A fresh pool per call, sized by threadCount and always shut down in the finally block,
		// even when a task fails.
		ExecutorService executorService = Executors.newFixedThreadPool(threadCount(sources));
		try {
			// invokeAll blocks until every task finishes and returns futures in callable order, so
			// results follow the order of sources.
			return executorService.invokeAll(getComputeSearchDefinitionCallables(integration, sources)).stream()
					.map(f -> CheckedExecutor
							.call(() -> f.get()))
					.collect(Collectors.toList());
		} catch (InterruptedException e) {
			throw CheckedExecutor.propagate(e);
		} finally {
			executorShutdownService.shutdown(executorService, true, logger);
		}
	}

	/**
	 * Roughly one thread per ten sources, capped at ten per processor; with 8 processors and 25
	 * sources this gives min(80, 1 + 2) = 3, with 1000 sources min(80, 101) = 80, and with no
	 * sources still 1, a valid pool size.
	 */
	private int threadCount(List<ArtifactEventSource> sources) {
		int availableProcessors = Runtime.getRuntime().availableProcessors();
		return Math.min(availableProcessors * 10, 1 + sources.size() / 10);
	}

	private List<Callable<Map.Entry<Set<SearchDefinition>, ArtifactEventSource>>> getComputeSearchDefinitionCallables(
			Integration integration, List<ArtifactEventSource> sources) {
		return sources.stream().map(source -> getComputeSearchDefinitionCallable(integration, source))
				.collect(Collectors.toList());
	}

	private Callable<Map.Entry<Set<SearchDefinition>, ArtifactEventSource>> getComputeSearchDefinitionCallable(
			Integration integration, ArtifactEventSource source) {
		return () -> Map.entry(computeSearchDefinitions(integration, source), source);
	}

	/**
	 * Group the partition sources by their repository handle.
	 */
	private Map<ArtifactRepositoryHandle, List<ArtifactEventSource>> groupByRepository(
			List<ArtifactEventSource> partitionEventSource) {
		return partitionEventSource.stream()
				.collect(Collectors.groupingBy(source -> getPartition(source).getRepositoryHandle()));
	}

	private Set<SearchDefinition> computeSearchDefinitions(Integration integration, ArtifactEventSource source) {
		// The ImmutableSet copy drops duplicates and gives content-based equality, which the
		// grouping by search set relies on.
		return ImmutableSet.copyOf(searchDefinitionFactory.createSearchDefinitions(integration, getPartition(source)));
	}

	private CollectionPartition getPartition(ArtifactEventSource source) {
		// Throws ClassCastException when the source's configuration element is not a
		// CollectionPartition, so only partition-wired sources may reach this.
		return CollectionPartition.class.cast(source.getConfigurationElement());
	}
}
