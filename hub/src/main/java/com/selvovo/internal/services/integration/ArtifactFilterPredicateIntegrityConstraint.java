/*
 * Keeps integrations consistent when an artifact model is updated. It finds each integration that
 * uses a collection mapped to the model. It then checks whether any predicate in the integration
 * fails validation against the new model: collection pair artifact filters, collection partition
 * filters, route targets, routing filters or shared filters. getUpdateElementConsequences runs
 * that check to report one UPDATE consequence per affected integration. entityUpdated runs the
 * same check, rebuilds the integration with invalid predicates pruned and persists it by id.
 * Pruning goes through ArtifactFilterPredicatePruner, whose null result means nothing valid was
 * left; callers drop those from lists or turn them into empty optionals.
 */
package com.selvovo.internal.services.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraint;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.CollectionPairBuilder;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.SharedFilter;
import com.selvovo.hub.integration.filter.ArtifactFilter;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.CollectionPartitionArtifactFilter;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.hub.integration.route.RoutingFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Enforces the {@link Integration} consistency when {@link ArtifactModel Artifact Models} change.
 */
@Component
class ArtifactFilterPredicateIntegrityConstraint implements ConfigurationIntegrityConstraint {

	/**
	 * Used only to label affected integrations in the consequence messages.
	 */
	private final LabelProvider labelProvider;
	/**
	 * Shared by the validity checks and the pruning steps, so the test that decides an integration
	 * is affected is the same one that removes predicates.
	 */
	private final ArtifactFilterPredicatePruner predicatePruner;

	@Inject
	ArtifactFilterPredicateIntegrityConstraint(LabelProvider labelProvider,
			ArtifactFilterPredicatePruner predicatePruner) {
		// Fails at construction with a NullPointerException instead of on the first model update.
		this.labelProvider = Preconditions.checkNotNull(labelProvider);
		this.predicatePruner = Preconditions.checkNotNull(predicatePruner);
	}

	@Override
	public void entityCreated(ConfigurationManagementService service, Object element) {
		// a new artifact model is never going to reference any existing filters
	}

	/**
	 * Only ArtifactModel updates are handled; originalElement is not read, so the decision rests
	 * only on the new model. For each affected integration, collection pairs and shared filters
	 * are rebuilt and set on a copy. The builder's generateCollectionPairs step runs before
	 * create, and the result replaces the stored integration with the same id.
	 */
	@Override
	public void entityUpdated(ConfigurationManagementService service, Object element, Object originalElement) {
		if (element instanceof ArtifactModel) {
			ArtifactModel updatedModel = (ArtifactModel) element;

			// Integrations whose predicates all still validate are neither rebuilt nor written
			// back.
			getIntegrationsReferencingArtifactModel(service, updatedModel).forEach(integration -> {
				if (affectsIntegration(updatedModel, integration)) {
					List<CollectionPair> updatedCollectionPairs = updateCollectionPairs(integration, updatedModel);
					List<SharedFilter> updatedPredicates = updateSharedFilters(integration, updatedModel);

					updateIntegration(
							service,
							integration.copy().collectionPairs(updatedCollectionPairs)
									.sharedFilters(updatedPredicates).generateCollectionPairs().create());
				}
			});
		}
	}

	/**
	 * Returns the existing list unchanged when no pair-level predicate is invalid; otherwise every
	 * pair is rebuilt, including pairs that hold only valid predicates.
	 */
	private List<CollectionPair> updateCollectionPairs(Integration integration, ArtifactModel updatedModel) {
		List<CollectionPair> updatedCollectionPairs = null;
		if (affectsCollectionPairs(updatedModel, integration)) {
			updatedCollectionPairs = integration.getCollectionPairs().stream()
					.map(cp -> updateCollectionPair(cp, updatedModel)).collect(Collectors.toList());
		} else {
			updatedCollectionPairs = integration.getCollectionPairs();
		}
		return updatedCollectionPairs;
	}

	/**
	 * The same all-or-nothing rebuild as for collection pairs, driven only by the predicates
	 * stored on shared filters.
	 */
	private List<SharedFilter> updateSharedFilters(Integration integration, ArtifactModel updatedModel) {
		List<SharedFilter> updatedSharedFilters = null;
		if (affectsPredicates(getPredicatesStoredOnSharedFilters(integration), updatedModel)) {
			updatedSharedFilters = integration.getSharedFilters().stream()
					.map(sp -> updateSharedFilter(sp, updatedModel)).collect(Collectors.toList());
		} else {
			updatedSharedFilters = integration.getSharedFilters();
		}
		return updatedSharedFilters;
	}

	/**
	 * Each shared filter keeps its collection ids. A filter whose predicates all prune away is
	 * kept with an empty predicate list rather than dropped, unlike collection partition filters.
	 */
	private SharedFilter updateSharedFilter(SharedFilter sharedFilter, ArtifactModel udpatedModel) {
		List<ArtifactFilterPredicate> updatedPredicates = sharedFilter
		// @formatter:off
				.getPredicates()
				.stream()
					.map(predicate -> predicatePruner.prune(predicate, udpatedModel))
					.filter(predicate -> predicate != null)
					.collect(Collectors.toList());
		// @formatter:on

		return new SharedFilter(sharedFilter.getCollectionIds(), updatedPredicates);
	}

	@Override
	public void entityDeleted(ConfigurationManagementService service, Object element) {
		// nothing to do on deletion
	}

	/**
	 * Deleting a model yields no integration consequences, matching the empty entityDeleted.
	 */
	@Override
	public List<ConfigurationChangeConsequence> getDeleteElementConsequences(ConfigurationManagementService service,
			Object element) {
		// deletion has no consequences for integrations here
		return Collections.emptyList();
	}

	/**
	 * Applies the same referencing and affectsIntegration tests as entityUpdated, so the reported
	 * integrations are the ones entityUpdated will rewrite. A non-model element, or a model no
	 * integration uses, yields an empty list.
	 */
	@Override
	public List<ConfigurationChangeConsequence> getUpdateElementConsequences(ConfigurationManagementService service,
			Object updatedElement) {
		List<ConfigurationChangeConsequence> consequences = new ArrayList<>();

		if (updatedElement instanceof ArtifactModel) {
			ArtifactModel updatedModel = (ArtifactModel) updatedElement;
			getIntegrationsReferencingArtifactModel(service, updatedModel).forEach(integration -> {
				if (affectsIntegration(updatedModel, integration)) {
					String consequenceMessage = "Filters and conditional routes which utilize the modified or removed field(s) will be deleted from the integration.";
					consequences.add(ConfigurationChangeConsequence.createWithMessage(integration, "Integration",
							labelProvider.getLabel(integration), EntityAction.UPDATE, consequenceMessage));
				}
			});
		}

		return consequences;
	}

	/**
	 * Works on a copy of the pair. When an artifact filter is present, it is rebuilt from the
	 * pruned top-level predicates, the pruned partition filters and the original filter strategy.
	 * The filter itself stays even if every predicate is removed. When routing is present, each
	 * route's targets and the routing filter are pruned. A pair with neither part comes back as a
	 * plain copy.
	 */
	private CollectionPair updateCollectionPair(CollectionPair pair, ArtifactModel artifactModel) {
		CollectionPairBuilder updatedPair = pair.copy();

		if (pair.getArtifactFilter().isPresent()) {
			List<ArtifactFilterPredicate> updatedPredicates = prunePredicates(
					getCollectionPairArtifactFilterPredicates(pair), artifactModel);

			List<CollectionPartitionArtifactFilter> updatedCollectionPartitionArtifactFilters = pruneCollectionPartitionArtifactFilters(
					pair, artifactModel);

			updatedPair.artifactFilter(Optional.of(new ArtifactFilter(updatedPredicates,
					updatedCollectionPartitionArtifactFilters, pair.getArtifactFilter().get().getFilterStrategy())));
		}

		if (pair.getRouting().isPresent()) {
			Routing routing = pair.getRouting().get();

			List<Route> updatedRoutes = routing.getRoutes().stream().map(r -> updateRoute(r, artifactModel))
					.collect(Collectors.toList());

			Optional<RoutingFilter> updatedRoutingFilter = updateRoutingFilter(routing.getRoutingFilter(), artifactModel);

			Routing updatedRouting = routing.copy().routes(updatedRoutes).routingFilter(updatedRoutingFilter).create();
			updatedPair.routing(updatedRouting);
		}

		return updatedPair.create();
	}

	/**
	 * Partition filters that prune to nothing come back as null and are removed here, so the list
	 * can shrink.
	 */
	private List<CollectionPartitionArtifactFilter> pruneCollectionPartitionArtifactFilters(CollectionPair pair,
			ArtifactModel artifactModel) {
		return getCollectionPartitionArtifactFilters(pair).stream()
				.map(filter -> pruneCollectionPartitionArtifactFilter(filter, artifactModel))
				.filter(filter -> filter != null).collect(Collectors.toList());
	}

	/**
	 * Example: a partition filter with predicates [a, b] where only b stays valid becomes a new
	 * filter with [b] and the same partition ids. If both are invalid, the empty list fails the
	 * filter step and null is returned.
	 */
	@Nullable
	private CollectionPartitionArtifactFilter pruneCollectionPartitionArtifactFilter(
			CollectionPartitionArtifactFilter filter, ArtifactModel artifactModel) {
		return Optional
		// @formatter:off
			.of(prunePredicates(filter.getPredicates(), artifactModel))
				.filter(predicates -> !predicates.isEmpty())
				.map(predicates -> new CollectionPartitionArtifactFilter(filter.getCollectionPartitionIds(), predicates))
				.orElse(null);
		// @formatter:on
	}

	/**
	 * Keeps the original order and drops predicates the pruner reduced to null; an empty input
	 * gives an empty list.
	 */
	private List<ArtifactFilterPredicate> prunePredicates(List<ArtifactFilterPredicate> predicates,
			ArtifactModel artifactModel) {
		// @formatter:off
		return predicates
					.stream()
					.map(predicate -> predicatePruner.prune(predicate, artifactModel))
					.filter(predicate -> predicate != null)
					.collect(Collectors.toList());
		// @formatter:on
	}

	/**
	 * Routes are rebuilt but never removed. A route that applies to the whole collection is
	 * rebuilt without route sources; other routes carry their sources over. Both keep the no-match
	 * strategy.
	 */
	private Route updateRoute(Route route, ArtifactModel artifactModel) {
		List<RouteTarget> routeTargets = route.getRouteTargets().stream().map(rt -> updateRouteTarget(rt, artifactModel))
				.collect(Collectors.toList());

		if (route.appliesToWholeCollection()) {
			return Route.builder().routeTargets(routeTargets).noMatchStrategy(route.getNoMatchStrategy()).create();
		} else {
			return Route.builder().routeSources(route.getRouteSources()).routeTargets(routeTargets)
					.noMatchStrategy(route.getNoMatchStrategy()).create();
		}
	}

	/**
	 * A target whose predicate prunes to null is kept with an empty predicate, together with its
	 * partition id, container attributes and containment schema. Targets without a predicate are
	 * returned as is.
	 */
	private RouteTarget updateRouteTarget(RouteTarget routeTarget, ArtifactModel artifactModel) {
		if (routeTarget.getArtifactFilterPredicate().isPresent()) {
			ArtifactFilterPredicate updatedPredicate = predicatePruner
					.prune(routeTarget.getArtifactFilterPredicate().get(), artifactModel);
			return new RouteTarget(routeTarget.getCollectionPartitionId(), routeTarget.getContainerAttributes(),
					Optional.ofNullable(updatedPredicate), routeTarget.getContainmentSchema());
		} else {
			return routeTarget;
		}
	}

	/**
	 * The routing filter is removed entirely (empty Optional) when its predicate prunes to null.
	 * Otherwise it is rebuilt with the pruned predicate and its original no-match strategy.
	 */
	private Optional<RoutingFilter> updateRoutingFilter(Optional<RoutingFilter> routingFilter,
			ArtifactModel artifactModel) {
		if (!routingFilter.isPresent()) {
			return Optional.empty();
		}
		ArtifactFilterPredicate updatedPredicate = predicatePruner.prune(routingFilter.get()
		// @formatter:off
			.getRoutingFilterPredicate(), artifactModel);
		// @formatter:on

		return Optional.ofNullable(updatedPredicate).map(p -> new RoutingFilter(p, routingFilter.get()
		// @formatter:off
						.getNoMatchStrategy()));
					// @formatter:on
	}

	/**
	 * Loads every integration and every collection. It gathers the ids of collections whose
	 * artifact model id equals this model's id, then keeps the integrations that list at least one
	 * of them. contains on a List makes the match linear in the number of mapped collections.
	 */
	private List<Integration> getIntegrationsReferencingArtifactModel(ConfigurationManagementService service,
			ArtifactModel artifactModel) {
		List<Integration> integrations = integrationPersistenceService(service).list();
		List<String> collectionsMappedToModelIds = collectionPersistenceService(service).list().stream()
		// @formatter:off
			.filter(c -> artifactModel.getId().equals(c.getArtifactModelId()))
			.map(c -> c.getId())
			.collect(Collectors.toList());
		
		return integrations.stream().filter(i -> i.getCollectionIds().stream().anyMatch(cid -> collectionsMappedToModelIds.contains(cid))).collect(Collectors.toList());
		// @formatter:on
	}

	/**
	 * True when any predicate in a collection pair or shared filter fails validation; pair checks
	 * run first and short-circuit the shared filter check.
	 */
	private boolean affectsIntegration(ArtifactModel updatedModel, Integration integration) {
		return affectsCollectionPairs(updatedModel, integration)
				|| affectsPredicates(getPredicatesStoredOnSharedFilters(integration), updatedModel);
	}

	private boolean affectsCollectionPairs(ArtifactModel updatedModel, Integration integration) {
		return (affectsPredicates(getArtifactFilterPredicates(integration), updatedModel)
				|| affectsPredicates(getCollectionPartitionPredicates(integration), updatedModel)
				|| affectsPredicates(getRoutingPredicates(integration), updatedModel));
	}

	/**
	 * anyMatch stops at the first invalid predicate; an empty list gives false.
	 */
	private boolean affectsPredicates(List<ArtifactFilterPredicate> predicates, ArtifactModel updatedModel) {
		return predicates.stream().anyMatch(p -> !predicatePruner.isValid(p, updatedModel));
	}

	/**
	 * Flattens the predicates of all shared filters into one list for the validity check.
	 */
	private List<ArtifactFilterPredicate> getPredicatesStoredOnSharedFilters(Integration integration) {
		// @formatter:off
		return integration.getSharedFilters()
						.stream()
							.map(SharedFilter::getPredicates)
							.flatMap(java.util.Collection::stream)
							.collect(Collectors.toList());
		// @formatter:on
	}

	/**
	 * A pair without an artifact filter contributes an empty list rather than null.
	 */
	private List<ArtifactFilterPredicate> getCollectionPairArtifactFilterPredicates(CollectionPair collectionPair) {
		return collectionPair.getArtifactFilter()
		// @formatter:off
					.map(ArtifactFilter::getPredicates)
					.orElseGet(() -> ImmutableList.of());
				// @formatter:on
	}

	/**
	 * Top-level artifact filter predicates of all pairs, not including partition filter
	 * predicates.
	 */
	private List<ArtifactFilterPredicate> getArtifactFilterPredicates(Integration integration) {
		// @formatter:off
		return integration.getCollectionPairs()
					.stream()
						.map(this::getCollectionPairArtifactFilterPredicates)
						.flatMap(java.util.Collection::stream)
						.collect(Collectors.toList());
		// @formatter:on
	}

	/**
	 * Partition filter predicates of all pairs; pairs without an artifact filter contribute
	 * nothing.
	 */
	private List<ArtifactFilterPredicate> getCollectionPartitionPredicates(Integration integration) {
		// @formatter:off
		return integration.getCollectionPairs()
					.stream()
						.map(this::getCollectionPartitionArtifactFilters)
						.flatMap(java.util.Collection::stream)
						.map(CollectionPartitionArtifactFilter::getPredicates)
						.flatMap(java.util.Collection::stream)
						.collect(Collectors.toList());
		// @formatter:on
	}

	/**
	 * Pairs without routing are skipped before the Optional is unwrapped.
	 */
	private List<ArtifactFilterPredicate> getRoutingPredicates(Integration integration) {
		// @formatter:off
		return integration.getCollectionPairs()
					.stream()
						.filter(cp -> cp.getRouting().isPresent())
						.map(routing -> routing.getRouting().get())
						.map(this::getRoutingPredicates)
						.flatMap(java.util.Collection::stream)
						.collect(Collectors.toList());
		// @formatter:on
	}

	/**
	 * Gathers the predicate of each route target that has one, plus the routing filter predicate
	 * if present, and returns an immutable copy.
	 */
	private List<ArtifactFilterPredicate> getRoutingPredicates(Routing routing) {
		List<ArtifactFilterPredicate> predicates = new ArrayList<>();

		routing.getRoutes().stream().flatMap(route -> route.getRouteTargets().stream())
				.map(RouteTarget::getArtifactFilterPredicate).flatMap(Optional::stream).forEach(predicates::add);

		routing.getRoutingFilter().ifPresent(f -> predicates.add(f.getRoutingFilterPredicate()));

		return ImmutableList.copyOf(predicates);
	}

	private List<CollectionPartitionArtifactFilter> getCollectionPartitionArtifactFilters(
			CollectionPair collectionPair) {
		return collectionPair.getArtifactFilter().map(ArtifactFilter::getCollectionPartitionArtifactFilters).orElseGet(
				() -> ImmutableList.of());
	}

	private ConfigurationPersistenceService<Integration> integrationPersistenceService(
			ConfigurationManagementService service) {
		return service.getConfigurationPersistenceService(Integration.class);
	}

	private ConfigurationPersistenceService<Collection> collectionPersistenceService(
			ConfigurationManagementService service) {
		return service.getConfigurationPersistenceService(Collection.class);
	}

	/**
	 * Replaces the stored integration whose id matches the rebuilt one.
	 */
	private void updateIntegration(ConfigurationManagementService configurationManagementService,
			Integration integration) {
		integrationPersistenceService(configurationManagementService).update(
				new IntegrationIdPredicate(integration.getId()), integration);
	}
}
