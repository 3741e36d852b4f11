/*
 * Builds the search definitions used to read one collection partition for an integration.
 * createSearchDefinitions finds the partition's enclosing collection and first tries to build
 * query-language definitions from the integration's artifact filters and its container routing
 * expression. When there is no collection, or that path yields an empty list, it returns the
 * single definition made by the injected partition search definition factory. The query-language
 * path runs only for a collection with no search definition of its own, an artifact model id, a
 * mapping to that model, and a valid partition whose repository supports query-language search.
 * Filters are used all-or-nothing, and each call is timed per integration and partition.
 */
package com.selvovo.services.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.search.LogicalExpressionBuilder;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinitionBuilder;
import com.selvovo.artifacts.search.SearchExpression;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.cache.ExemplarArtifactCachingService;
import com.selvovo.hub.collection.artifacts.search.CollectionPartitionSearchDefinitionFactory;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.filter.ArtifactFilter;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.services.collection.CollectionPartitionBuilderStrategyFactory;
import com.selvovo.internal.services.integration.ContainerRoutingService;
import com.selvovo.internal.services.integration.filter.ArtifactFilterPredicateToSearchExpressionConverter;
import com.selvovo.internal.services.integration.filter.RoutingSearchExpressionProvider;
import com.selvovo.internal.services.integration.filter.SearchExpressionToSearchDefinitionConverter;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.Timer;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class IntegrationCollectionPartitionSearchDefinitionFactory {
	private static final MetricsName METRICS_BASE = MetricsName.name(IntegrationCollectionPartitionSearchDefinitionFactory.class);
	/**
	 * In createSearchDefinitions this name is extended with the integration id and the partition
	 * id, so each pair gets its own timer.
	 */
	private static final MetricsName METRICS_CREATE_SEARCH_DEFINITIONS = MetricsName.name(METRICS_BASE, "create-search-definitions");

	private final CollectionPartitionSearchDefinitionFactory collectionPartitionSearchDefinitionFactory;
	private final ArtifactFilterPredicateToSearchExpressionConverter artifactFilterPredicateToSearchExpressionConverter;
	private final ExemplarArtifactCachingService exemplarArtifactCachingService;
	private final ArtifactModelService artifactModelService;
	private final ArtifactServiceLocator artifactServiceLocator;
	private final SearchExpressionToSearchDefinitionConverter searchExpressionToSearchDefinitionConverter;
	private final CollectionPartitionBuilderStrategyFactory collectionPartitionBuilderStrategyFactory;
	private final Logger logger;

	private final RoutingSearchExpressionProvider routingSearchExpressionProvider;
	private final CollectionPartitionService partitionService;
	private final RepositoryCollectionArtifactAndModelMappingService mappingModelService;
	private final RepositoryCollectionService repositoryCollectionService;
	private final ContainerRoutingService containerRoutingService;
	private final MetricsService metricsService;

	/**
	 * Supplies a logger named after this class and delegates to the constructor below, which lets
	 * the logger be passed in directly.
	 */
	@Inject
	IntegrationCollectionPartitionSearchDefinitionFactory(CollectionPartitionSearchDefinitionFactory collectionPartitionSearchDefinitionFactory,
			ArtifactFilterPredicateToSearchExpressionConverter artifactFilterPredicateToSearchExpressionConverter,
			ExemplarArtifactCachingService exemplarArtifactCachingService, ArtifactModelService artifactModelService,
			ArtifactServiceLocator artifactServiceLocator,
			CollectionPartitionBuilderStrategyFactory collectionPartitionBuilderStrategyFactory,
			RoutingSearchExpressionProvider routingSearchExpressionProvider,
			SearchExpressionToSearchDefinitionConverter searchExpressionToSearchDefinitionConverter,
			CollectionPartitionService partitionService, RepositoryCollectionArtifactAndModelMappingService mappingModelService,
			RepositoryCollectionService repositoryCollectionService, ContainerRoutingService containerRoutingService,
			MetricsService metricsService) {
		this(collectionPartitionSearchDefinitionFactory, artifactFilterPredicateToSearchExpressionConverter,
				exemplarArtifactCachingService, artifactModelService, artifactServiceLocator, collectionPartitionBuilderStrategyFactory,
				routingSearchExpressionProvider, searchExpressionToSearchDefinitionConverter, partitionService, mappingModelService,
				repositoryCollectionService, containerRoutingService, metricsService,
				LoggerFactory.getLogger(IntegrationCollectionPartitionSearchDefinitionFactory.class));
	}

	IntegrationCollectionPartitionSearchDefinitionFactory(CollectionPartitionSearchDefinitionFactory collectionPartitionSearchDefinitionFactory,
			ArtifactFilterPredicateToSearchExpressionConverter artifactFilterPredicateToSearchExpressionConverter,
			ExemplarArtifactCachingService exemplarArtifactCachingService, ArtifactModelService artifactModelService,
			ArtifactServiceLocator artifactServiceLocator,
			CollectionPartitionBuilderStrategyFactory collectionPartitionBuilderStrategyFactory,
			RoutingSearchExpressionProvider routingSearchExpressionProvider,
			SearchExpressionToSearchDefinitionConverter searchExpressionToSearchDefinitionConverter,
			CollectionPartitionService partitionService, RepositoryCollectionArtifactAndModelMappingService mappingModelService,
			RepositoryCollectionService repositoryCollectionService, ContainerRoutingService containerRoutingService,
			MetricsService metricsService, Logger logger) {
		// A null dependency passed through checkNotNull fails construction right away with a
		// NullPointerException.
		this.collectionPartitionSearchDefinitionFactory = Preconditions.checkNotNull(collectionPartitionSearchDefinitionFactory);

		this.artifactFilterPredicateToSearchExpressionConverter = Preconditions
				.checkNotNull(artifactFilterPredicateToSearchExpressionConverter);
		this.exemplarArtifactCachingService = Preconditions.checkNotNull(exemplarArtifactCachingService);
		this.artifactModelService = Preconditions.checkNotNull(artifactModelService);
		this.artifactServiceLocator = Preconditions.checkNotNull(artifactServiceLocator);
		this.collectionPartitionBuilderStrategyFactory = collectionPartitionBuilderStrategyFactory;
		this.routingSearchExpressionProvider = Preconditions.checkNotNull(routingSearchExpressionProvider);
		this.searchExpressionToSearchDefinitionConverter = Preconditions.checkNotNull(searchExpressionToSearchDefinitionConverter);
		this.partitionService = Preconditions.checkNotNull(partitionService);
		this.mappingModelService = Preconditions.checkNotNull(mappingModelService);
		this.repositoryCollectionService = Preconditions.checkNotNull(repositoryCollectionService);
		this.containerRoutingService = Preconditions.checkNotNull(containerRoutingService);
		this.metricsService = Preconditions.checkNotNull(metricsService);
		this.logger = Preconditions.checkNotNull(logger);
	}

	/**
	 * Returns either the non-empty query-language list or a one-element list from the provider.
	 * The try-with-resources closes the timer even when a lookup throws.
	 */
	public List<SearchDefinition> createSearchDefinitions(Integration integration, CollectionPartition partition) {
		try (Timer.TimerContext time = metricsService
				.timer(MetricsName.name(METRICS_CREATE_SEARCH_DEFINITIONS, integration.getId(), partition.getId())).time()) {
			// Without an enclosing collection there is no model or mapping to build query-language
			// filters from, so the code goes straight to the provider definition.
			Optional<RepositoryCollection> collection = repositoryCollectionService.findEnclosingCollection(partition.getId());
			if (collection.isPresent()) {
				List<SearchDefinition> queryLanguageSearch = createQueryLanguageSearchDefinitions(integration, partition,
						collection.get());
				// An empty list means the query-language path did not apply or produced nothing
				// convertible, and control falls through to the provider definition.
				if (!queryLanguageSearch.isEmpty()) {
					logger.debug("Query language search is enabled on collection partition: {} of collection: {}.", partition.getId(),
							collection.get().getName());
					return queryLanguageSearch;
				}
			}
			return ImmutableList.of(searchDefinitionFromProvider(partition));
		}
	}

	/**
	 * True when the routing service reports at least one container route source for this
	 * integration and partition.
	 */
	public boolean canDynamicallyCreateNewSearchDefinitions(Integration integration, CollectionPartition partition) {
		return !containerRoutingService.getContainerRouteSources(integration, partition).isEmpty();
	}

	/**
	 * Returns true when the integration style does not support artifact update, or when the pair's
	 * filter strategy is ALWAYS. A pair with no filter under an update-supporting style gives
	 * false. getFilters then drops that pair and returns an empty list.
	 */
	private boolean artifactUpdateNotSupportedOrHasFilterWithAlwaysStrategy(Integration integration, CollectionPair pair) {
		if (!integration.getIntegrationStyle().getConstraints().isArtifactUpdateSupported()) {
			return true;
		}

		return pair.getArtifactFilter().map(ArtifactFilter::getFilterStrategy)
				.filter(ArtifactFilter.FilterStrategy.ALWAYS::equals).isPresent();
	}

	private SearchDefinition searchDefinitionFromProvider(CollectionPartition partition) {
		return collectionPartitionSearchDefinitionFactory.createSearchDefinition(partition);
	}

	private List<SearchDefinition> createQueryLanguageSearchDefinitions(Integration integration, CollectionPartition partition,
			RepositoryCollection collection) {
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(collection.getRepositoryHandle());
		Optional<ArtifactAndModelMapping> mappingModel = mappingModelService.getMappingToModel(collection);
		// An empty list here tells createSearchDefinitions to fall back to the provider
		// definition.
		if (!shouldCreateQueryLanguageSearchDefinition(collection, artifactService, mappingModel, partition)) {
			return ImmutableList.of();
		}

		QueryLanguageSearchDefinitionBuilder builder = createQueryLanguageSearchDefinitionBuilder(partition, artifactService);

		// The container expression is limited to what this builder's capabilities allow.
		Optional<SearchExpression> containerSearchExpression = routingSearchExpressionProvider.getContainerSearchExpressions(integration,
				partition, builder.getCapabilities());

		// mappingModel.get() cannot fail here, because shouldCreateQueryLanguageSearchDefinition
		// already required the mapping to be present.
		List<SearchExpression> filterExpressions = getFilterSearchExpressions(integration, collection, partition, mappingModel.get(),
				builder, artifactService);

		// With a container expression, definitions combine it with the filters, with fallbacks.
		// Without one, only the filter expressions are converted.
		return containerSearchExpression.isPresent() ? createSearchDefinitionFromContainerAndFilterExpressions(
				containerSearchExpression.get(), filterExpressions, builder, artifactService.getRepository().getLabel())
				: searchExpressionToSearchDefinitionConverter.createSearchDefinitionsFromSupportedExpressions(filterExpressions,
						builder, artifactService.getRepository().getLabel());
	}

	private boolean shouldCreateQueryLanguageSearchDefinition(RepositoryCollection collection, ArtifactService artifactService,
			Optional<ArtifactAndModelMapping> mappingModel, CollectionPartition partition) {
		// The && chain short-circuits, so the partition validity and capability lookups run only
		// after the collection and mapping checks pass.
		return !collection.getSearchDefinition().isPresent()
				&& collection.getArtifactModelId() != null
				&& mappingModel.isPresent()
				&& hasQueryLanguageSearch(artifactService, partition);
	}

	boolean hasQueryLanguageSearch(ArtifactService artifactService, CollectionPartition partition) {
		return partitionService.isPartitionValid(partition) && supportsQueryLanguageSearch(artifactService, partition);
	}

	private boolean supportsQueryLanguageSearch(ArtifactService artifactService, CollectionPartition p) {
		// The scope is built by the strategy for the partition's repository handle, so
		// capabilities are checked against that partition's scope rather than the service's
		// default scope.
		ArtifactSchemaScope scope = collectionPartitionBuilderStrategyFactory.create(p.getRepositoryHandle())
				.createArtifactSchemaScope(p);
		return artifactService.getArtifactServiceCapabilities(scope).supportsQueryLanguageSearch();
	}

	private QueryLanguageSearchDefinitionBuilder createQueryLanguageSearchDefinitionBuilder(CollectionPartition partition,
			ArtifactService artifactService) {
		ArtifactSchemaScope artifactSchemaScope = artifactService.getArtifactSchemaScope();
		// Copy the partition's matching attributes onto the schema scope used by the query language builder.
		EntityAttributeCopier.from(partition).to(artifactSchemaScope).equivalentFieldsOnly().skipMissingTargetFields().copy();
		// The builder is created from the scope after the partition attributes have been copied
		// onto it, so building must follow the copy.
		return artifactService.newQueryLanguageBuilder(artifactSchemaScope);
	}

	private List<SearchExpression> getFilterSearchExpressions(Integration integration, RepositoryCollection collection,
			CollectionPartition partition, ArtifactAndModelMapping mappingModel, QueryLanguageSearchDefinitionBuilder builder,
			ArtifactService artifactService) {
		// No usable filters means no filter expressions. The caller may still build a definition
		// from the container expression alone.
		List<ArtifactFilterPredicate> filters = getFilters(integration, collection, partition);
		if (filters.isEmpty()) {
			return ImmutableList.of();
		}

		// Read again and null-checked here even though shouldCreateQueryLanguageSearchDefinition
		// already tested the id, so a null fails loudly.
		ArtifactModel model = artifactModelService.retrieve(Preconditions.checkNotNull(collection.getArtifactModelId()));
		// If the partition has no exemplar artifact, the result is empty. Since filters is
		// non-empty, the size check below then returns an empty list.
		List<SearchExpression> searchExpressions = getExemplarArtifact(partition)
				.map(artifact -> convertFiltersToSearchExpressions(filters, mappingModel, artifact, artifactService, model, builder))
				.orElseGet(ImmutableList::of);
		// Either every filter converts or none is used. For example, with 3 filters and only 2
		// converted, 2 ≠ 3, so the result is empty and the partition is never searched with a
		// partial filter.
		return searchExpressions.size() == filters.size() ? searchExpressions : ImmutableList.of();
	}

	private List<ArtifactFilterPredicate> getFilters(Integration integration, RepositoryCollection collection,
			CollectionPartition partition) {
		// Only pairs whose source collection is this partition's collection contribute filters.
		List<CollectionPair> pairsWithPartitionAsSource = integration.getCollectionPairs().stream()
				.filter(pair -> pair.getSourceCollectionId().equals(collection.getId())).collect(Collectors.toList());

		// Each pair that passes the update/ALWAYS check gets an ArtifactFilterContext for the
		// CREATE flow, scoped to this partition. Pairs whose context gives no predicate are
		// dropped by flatMap.
		List<ArtifactFilterPredicate> predicates = pairsWithPartitionAsSource.stream()
				.filter(pair -> artifactUpdateNotSupportedOrHasFilterWithAlwaysStrategy(integration, pair))
				.map(pair -> new ArtifactFilterContext(integration, collection.getId(), pair.getTargetCollectionId(),
						EntityFlowType.CREATE, Optional.of(partition.getId())).getFilterPredicate())
				.flatMap(Optional::stream).collect(Collectors.toList());
		// This is the same all-or-nothing rule. With 2 source pairs and only 1 predicate, the
		// counts differ and the result is empty. With no source pairs at all, 0 == 0 and the empty
		// list is returned.
		if (pairsWithPartitionAsSource.size() == predicates.size()) {
			return predicates;
		}

		return ImmutableList.of();
	}

	private Optional<Artifact> getExemplarArtifact(CollectionPartition partition) {
		try {
			// Only ArtifactNotFoundException is turned into an empty Optional; any other exception
			// from the cache propagates.
			return Optional.of(exemplarArtifactCachingService.get(partition));
		} catch (ArtifactNotFoundException e) {
			return Optional.empty();
		}
	}

	private List<SearchExpression> convertFiltersToSearchExpressions(List<ArtifactFilterPredicate> filters,
			ArtifactAndModelMapping mappingModel, Artifact exemplarArtifact, ArtifactService artifactService, ArtifactModel model,
			QueryLanguageSearchDefinitionBuilder builder) {
		// One context, holding the mapping, exemplar, service, model and builder, is shared by
		// every filter's conversion.
		ArtifactFilterPredicateToSearchExpressionConverter.FilterPredicateToSearchExpressionConverterContext context = new ArtifactFilterPredicateToSearchExpressionConverter.FilterPredicateToSearchExpressionConverterContext(
				mappingModel, exemplarArtifact, artifactService, model, builder);
		// Filters that cannot be converted yield an empty Optional and are dropped.
		// getFilterSearchExpressions then detects the shortfall through its size check.
		return filters.stream().map(filter -> artifactFilterPredicateToSearchExpressionConverter.toSearchExpression(filter, context))
				.flatMap(Optional::stream).collect(Collectors.toList());
	}

	private List<SearchDefinition> createSearchDefinitionFromContainerAndFilterExpressions(SearchExpression containerExpression,
			List<SearchExpression> filterExpressions, QueryLanguageSearchDefinitionBuilder builder, @Nullable String label) {
		// The fallbacks are tried in order: container ANDed with each filter, then the container
		// alone, then the filters alone. Each later step runs only when the earlier one produced
		// no supported definition.
		List<SearchExpression> combinedExpressions = combineFilterAndContainerSearchExpressions(filterExpressions, containerExpression);

		List<SearchDefinition> combinedSearchDefinitions = searchExpressionToSearchDefinitionConverter
				.createSearchDefinitionsFromSupportedExpressions(combinedExpressions, builder, label);
		if (!combinedSearchDefinitions.isEmpty()) {
			return combinedSearchDefinitions;
		}

		// An empty filter list gives an empty combined list, which is one way to reach this
		// container-only attempt.
		List<SearchDefinition> containerSearchDefinition = searchExpressionToSearchDefinitionConverter
				.createSearchDefinitionsFromSupportedExpressions(ImmutableList.of(containerExpression), builder, label);
		if (!containerSearchDefinition.isEmpty()) {
			return containerSearchDefinition;
		}

		return searchExpressionToSearchDefinitionConverter.createSearchDefinitionsFromSupportedExpressions(filterExpressions, builder,
				label);
	}

	private List<SearchExpression> combineFilterAndContainerSearchExpressions(List<SearchExpression> filterExpressions,
			SearchExpression containerExpression) {
		// For filters [f1, f2] and container c, this yields [c AND f1, c AND f2], one expression
		// per filter, each restricted to the routed containers.
		return filterExpressions.stream().map(filter -> LogicalExpressionBuilder.and().add(containerExpression).add(filter))
				.map(LogicalExpressionBuilder::create).collect(Collectors.toList());
	}
}
