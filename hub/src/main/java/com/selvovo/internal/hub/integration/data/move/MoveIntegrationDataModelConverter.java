package com.selvovo.internal.hub.integration.data.move;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.EquivalentCollectionPartitionFinder;
import com.selvovo.hub.collection.artifacts.containers.CollectionPartitionContainmentService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationPredicates;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.data.move.MoveIntegrationDataModel;
import com.selvovo.hub.integration.data.move.route.MoveRoutesRequest;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteEndpoint;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.internal.hub.integration.data.move.route.RouteEqualityService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Builds the MoveIntegrationDataModel list for a route move request. For a container integration
 * it adds one model per work item integration in the enclosing scenario.
 */
@Component
public class MoveIntegrationDataModelConverter {

	private final IntegrationService integrationService;
	private final IntegrationScenarioService integrationScenarioService;
	private final IntegrationPredicates integrationPredicates;
	private final EquivalentCollectionPartitionFinder equivalentPartitionFinder;
	private final RepositoryCollectionService repositoryCollectionService;
	private final CollectionPartitionService collectionPartitionService;
	private final CollectionPartitionContainmentService collectionPartitionContainmentService;
	private final RouteEqualityService routeEqualityService;
	private final CollectionPartitionEquivalencyFinder collectionPartitionEquivalencyFinder;

	/**
	 * The new source keeps the container attributes of the given endpoint. It takes its partition
	 * id from the equivalent partition and its schema from that partition's containment.
	 */
	private final BiFunction<RouteEndpoint, CollectionPartition, RouteEndpoint> routeSourceFactory = (containerRouteSource, collectionPartition) -> new RouteSource(
			collectionPartition.getId(), ImmutableList.copyOf(containerRouteSource.getContainerAttributes()),
			getContainment(collectionPartition).getSchema());

	/**
	 * Same as the source factory, but builds a RouteTarget with no optional part set.
	 */
	private final BiFunction<RouteEndpoint, CollectionPartition, RouteEndpoint> routeTargetFactory = (containerRouteSource,
			collectionPartition) -> new RouteTarget(collectionPartition.getId(), ImmutableList.copyOf(containerRouteSource
			.getContainerAttributes()), Optional.empty(), getContainment(collectionPartition).getSchema());

	@SuppressWarnings("null")
	@Inject
	public MoveIntegrationDataModelConverter(IntegrationService integrationService,
			IntegrationScenarioService integrationScenarioService, IntegrationPredicates integrationPredicates,
			EquivalentCollectionPartitionFinder equivalentPartitionFinder, RepositoryCollectionService repositoryCollectionService,
			CollectionPartitionService collectionPartitionService,
			CollectionPartitionContainmentService collectionPartitionContainmentService, RouteEqualityService routeEqualityService,
			CollectionPartitionEquivalencyFinder collectionPartitionEquivalencyFinder) {
		this.integrationService = integrationService;
		this.integrationScenarioService = integrationScenarioService;
		this.integrationPredicates = integrationPredicates;
		this.equivalentPartitionFinder = equivalentPartitionFinder;
		this.repositoryCollectionService = repositoryCollectionService;
		this.collectionPartitionService = collectionPartitionService;
		this.collectionPartitionContainmentService = collectionPartitionContainmentService;
		this.routeEqualityService = routeEqualityService;
		this.collectionPartitionEquivalencyFinder = collectionPartitionEquivalencyFinder;
	}

	/**
	 * The first model is always the request's own source/target pair. The display data factory
	 * labels the process from the first model, so keep it first.
	 */
	public List<MoveIntegrationDataModel> toDataModel(MoveRoutesRequest request) {
		Integration target = integrationService.retrieve(request.getTargetIntegrationId());

		// The left side gathers the endpoints that sit in the left collections: right-to-left
		// targets plus left-to-right sources. The right side is the mirror image.
		List<RouteEndpoint> leftEndpoints = concatenate(request.getRightToLeftRouteTargets(),
				request.getLeftToRightRouteSources());

		List<RouteEndpoint> rightEndpoints = concatenate(request.getRightToLeftRouteSources(),
				request.getLeftToRightRouteTargets());

		// map the endpoints to equivalent endpoints in the target
		Map<String, String> equivalentPartitionsMap = collectionPartitionEquivalencyFinder
				.computeCollectionPartitionEquivalencyMap(target, leftEndpoints, rightEndpoints);

		// compute data model for source work item integration
		MoveIntegrationDataModel model = new MoveIntegrationDataModel(request.getSourceIntegrationId(),
				request.getTargetIntegrationId(), concatenate(leftEndpoints, rightEndpoints), equivalentPartitionsMap);
		ImmutableList.Builder<MoveIntegrationDataModel> convertedModels = ImmutableList.<MoveIntegrationDataModel> builder()
				.add(model);

		// A container integration moves its routes into every paired work item integration.
		// Otherwise each container integration of the two scenarios is checked so the moved routes
		// do not already exist there.
		if (isContainerIntegration(request.getSourceIntegrationId())) {
			// the source integration is a container synch integration
			// get all work item integrations in their scenarios and move
			// these routes, map their endpoints to the equivalent endpoints in
			// their collections
			convertedModels.addAll(computeDataModelsForWorkItemIntegrations(request));
		} else {
			// we need to retrieve the container integrations from both the
			// source
			// and target enclosing scenarios them and map
			Integration sourceIntegration = integrationService.retrieve(request.getSourceIntegrationId());
			List<Integration> sourceContainerIntegrations = integrationService
					.findContainerIntegrationsInEnclosingScenario(sourceIntegration);
			List<Integration> targetContainerIntegrations = integrationService
					.findContainerIntegrationsInEnclosingScenario(target);

			// sanity check we have equal work item integrations between these
			// scenarios
			for (int i = 0; i < sourceContainerIntegrations.size(); i++) {
				// Container integrations are paired by position. This assumes both scenarios
				// return them in the same order and that the target list is at least as long as
				// the source list.
				validateRoutesNotPresentInContainerIntegration(request, sourceContainerIntegrations.get(i),
						targetContainerIntegrations.get(i));
			}

		}

		return convertedModels.build();
	}

	/**
	 * Construct {@link MoveIntegrationDataModel} for moving routes in requests to all of the work item integrations in
	 * the scenario of the source container integration. The route endpoints in the move request are mapped to their
	 * equivalent collection partition endpoints in each of the work item integrations.
	 * 
	 * A validation exception is thrown if the routes to be merged are already present in a work item integration.
	 */
	private List<MoveIntegrationDataModel> computeDataModelsForWorkItemIntegrations(MoveRoutesRequest request) {
		// One model per pair of work item integrations, in the same order the pairs are visited.
		List<MoveIntegrationDataModel> models = new ArrayList<>();

		// we need to retrieve all the work item integrations from the enclosing scenario and map the endpoints to each of
		// the work item integrations collections
		Iterator<String> workItemSourceIntegrations = getWorkItemIntegrationsFromEnclosingScenario(
				request.getSourceIntegrationId()).iterator();
		// Work item integrations are paired by iteration order. The loop advances the target
		// iterator once per source, so the target scenario must hold at least as many.
		Iterator<String> workItemTargetIntegrations = getWorkItemIntegrationsFromEnclosingScenario(
				request.getTargetIntegrationId()).iterator();

		while (workItemSourceIntegrations.hasNext()) {
			Integration source = integrationService.retrieve(workItemSourceIntegrations.next());
			Integration target = integrationService.retrieve(workItemTargetIntegrations.next());

			// calculate the data model for the collection partitions in this pair of work item integrations
			MoveIntegrationDataModel model = computeDataModelForIntegration(request, source, target);

			// validate that the routes we are trying to move are not already existent
			validateRoutesNotPresentInIntegration(source, model.getRouteEndpoints());
			models.add(model);
		}

		return models;
	}

	/**
	 * Only the first left and first right collection of the source are used. Left-to-right sources
	 * and right-to-left targets map into the left collection. Left-to-right targets and
	 * right-to-left sources map into the right collection.
	 */
	private MoveIntegrationDataModel computeDataModelForIntegration(MoveRoutesRequest request, Integration source,
			Integration target) {
		// map partition ids in the endpoints from the model to the partition ids for the collections in the source and
		// the target
		List<RouteEndpoint> leftToRightRouteSources = convertRouteEndpoints(request.getLeftToRightRouteSources(), source
				.getLeftCollectionIds().get(0), routeSourceFactory);
		List<RouteEndpoint> rightToLeftRouteSources = convertRouteEndpoints(request.getRightToLeftRouteSources(), source
				.getRightCollectionIds().get(0), routeSourceFactory);
		List<RouteEndpoint> leftToRightRouteTargets = convertRouteEndpoints(request.getLeftToRightRouteTargets(), source
				.getRightCollectionIds().get(0), routeTargetFactory);
		List<RouteEndpoint> rightToLeftRouteTargets = convertRouteEndpoints(request.getRightToLeftRouteTargets(), source
				.getLeftCollectionIds().get(0), routeTargetFactory);

		// map collection partitions attributes to the collection partitions in the target
		Map<String, String> equivalentPartitionsMap = collectionPartitionEquivalencyFinder
				.computeCollectionPartitionEquivalencyMap(target, concatenate(leftToRightRouteSources, rightToLeftRouteTargets),
						concatenate(leftToRightRouteTargets, rightToLeftRouteSources));

		// construct the data model for the source
		List<RouteEndpoint> routeEndpoints = concatenate(leftToRightRouteSources, rightToLeftRouteSources,
				leftToRightRouteTargets, rightToLeftRouteTargets);

		// The endpoint order is L→R sources, R→L sources, L→R targets, R→L targets.
		return new MoveIntegrationDataModel(source.getId(), target.getId(), routeEndpoints, equivalentPartitionsMap);
	}

	/**
	 * Convert the provided {@link List} of container endpoints into an equivalent list of route endpoints in the
	 * provided collection, using the provided endpoint factory.
	 */
	private List<RouteEndpoint> convertRouteEndpoints(List<RouteEndpoint> containerRouteEndpoints, String collectionId,
			BiFunction<RouteEndpoint, CollectionPartition, RouteEndpoint> routeEndpointFactory) {
		// The collection is retrieved once and reused for every endpoint in the list.
		RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
		// Endpoints with no equivalent partition come back as null and are dropped here. The
		// result can therefore be shorter than the input, or empty.
		return containerRouteEndpoints.stream()
				.<RouteEndpoint> map(source -> toEquivalentRouteEndpointsInCollection(source, collection, routeEndpointFactory))
				.filter(Objects::nonNull).collect(Collectors.toList());
	}

	private Containment getContainment(CollectionPartition cp) {
		return collectionPartitionContainmentService.getContainment(cp);
	}

	/**
	 * Convert the source {@link RouteEndpoint} into an equivalent {@link RouteEndpoint} in the provided collection using
	 * the routeEndpointFactory. Return null if there is no equivalent collection partition in the collection.
	 * 
	 * @Nullable annotation is used to match the return type with the elements passed to the collect function in
	 *           {@link #convertRouteEndpoints(List, String, BiFunction)}
	 */
	@Nullable
	private RouteEndpoint toEquivalentRouteEndpointsInCollection(RouteEndpoint containerRouteEndpoint,
			RepositoryCollection collection,
			BiFunction<RouteEndpoint, CollectionPartition, RouteEndpoint> routeEndpointFactory) {
		return equivalentPartitionFinder
				.findEquivalentPartitionInCollection(
						collectionPartitionService.retrieve(containerRouteEndpoint.getCollectionPartitionId()), collection)
				.map(equivalentPartition -> routeEndpointFactory.apply(containerRouteEndpoint, equivalentPartition)).orElse(null);
	}

	/**
	 * Validate that the routes provided in the {@link MoveRoutesRequest request} do not already exist in the provided
	 * integrations. The data model is computed for the container integrations will require the integrations have
	 * equivalent collection partitions.
	 */
	private void validateRoutesNotPresentInContainerIntegration(MoveRoutesRequest request,
			Integration sourceContainerIntegration, Integration targetContainerIntegration) {
		// we will assume both these scenarios have the same types of work item integrations and that each work
		// item integration has a complimentary work item integration in the other scenario
		MoveIntegrationDataModel containerModel = computeDataModelForIntegration(request, sourceContainerIntegration,
				targetContainerIntegration);

		// ensure that the routes in the data model dont already exist
		validateRoutesNotPresentInIntegration(sourceContainerIntegration, containerModel.getRouteEndpoints());
	}

	/**
	 * Validate that the endpoints in the {@link RouteEndpoint} are not present in the provided integration.
	 */
	private void validateRoutesNotPresentInIntegration(Integration integration, List<RouteEndpoint> routeEndpoints) {
		// validate that no equivalent sources exist in the work item integration
		for (RouteEndpoint integrationRoute : getRouteSources(integration.getRoutes())) {
			// The first existing source that shares a container hierarchy with any moved endpoint
			// aborts the whole move.
			if (routeEndpoints.stream().anyMatch(
					r -> routeEqualityService.areRouteEndpointsInSameContainerHierarchy(integrationRoute, r))) {
				throw equivalentRouteException(integration);
			}
		}

		// validate that no equivalent targets exist in the work item integration
		for (RouteEndpoint integrationRoute : getRouteTargets(integration.getRoutes())) {
			if (routeEndpoints.stream().anyMatch(
					r -> routeEqualityService.areRouteEndpointsInSameContainerHierarchy(integrationRoute, r))) {
				// Targets get the same check as sources. Either match raises the same exception.
				throw equivalentRouteException(integration);
			}
		}
	}

	/**
	 * The integration itself is the {0} argument of the validation message.
	 */
	private ValidationException equivalentRouteException(Integration integration) {
		return ValidationStatus.builder().add("Container equivalent route is present in work item integration: {0}", integration)
				.toException();
	}

	/**
	 * Determine whether the identified integration is a container synchronization integration.
	 * 
	 */
	private boolean isContainerIntegration(String integrationId) {
		// Retrieves the integration by id, so an unknown id surfaces whatever retrieve throws.
		return integrationPredicates.isContainerSynchronizationIntegration().test(integrationService.retrieve(integrationId));
	}

	private List<RouteEndpoint> getRouteSources(List<Route> routes) {
		return routes.stream().flatMap(r -> r.getRouteSources().stream()).collect(Collectors.toList());
	}

	private List<RouteEndpoint> getRouteTargets(List<Route> routes) {
		return routes.stream().flatMap(r -> r.getRouteTargets().stream()).collect(Collectors.toList());
	}

	/**
	 * Return a {@link List} containing the identifiers of the work item integrations in the scenario enclosing the
	 * container integration identified by containerIntegrationId.
	 */
	private List<String> getWorkItemIntegrationsFromEnclosingScenario(String containerIntegrationId) {
		IntegrationScenario scenario = integrationScenarioService.findEnclosingIntegrationScenario(containerIntegrationId);
		// The scenario's ids minus the container integration itself, kept in scenario order.
		return scenario.getIntegrationIds().stream().filter(id -> !id.equals(containerIntegrationId))
				.collect(Collectors.toList());
	}

	/**
	 * Return a single {@link List} containing all the elements of the provided {@link List}s.
	 */
	@SafeVarargs
	private static <T> List<T> concatenate(List<T>... lists) {
		// Keeps the order of the lists and of their elements. Duplicates are not removed.
		return Stream.of(lists).flatMap(Collection::stream).collect(Collectors.toList());
	}

}
