/*
 * Moves routes between integrations and lists the scenarios that routes could be moved to.
 * moveRoutes does all its work in one transactional call. First it checks every request for
 * conflicting database records. Then it moves each request's routes in turn. Finally it schedules
 * a single data-move process that covers all the requests. For each request it: rejects identical
 * source and target ids; validates the request; makes sure equivalent partitions exist in the
 * target's collections; copies the routes to the target; removes them from the source; and
 * validates the freshly retrieved source.
 */
package com.selvovo.internal.hub.integration.data.move.route;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.data.move.IntegrationMoveRoutesPersistenceService;
import com.selvovo.hub.integration.data.move.route.MoveRoutesRequest;
import com.selvovo.hub.integration.data.move.route.RouteMover;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.internal.hub.integration.data.move.MoveIntegrationDataModelConverter;
import com.selvovo.internal.hub.integration.data.move.MoveIntegrationDataScheduledProcessService;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultRouteMover implements RouteMover {
	private final RouteCopier routeCopier;
	private final RouteTransferValidator routeTransferValidator;
	private final IntegrationService integrationService;
	private final IntegrationScenarioService integrationScenarioService;
	private final TransactionalExecutor transactionalExecutor;
	private final MoveIntegrationDataScheduledProcessService moveIntegrationDataScheduledProcessService;
	private final RouteRemover routeRemover;
	private final RouteRemovalValidator routeRemovalValidator;
	private final MoveRoutesRequestValidator moveRoutesRequestValidator;
	private final MoveIntegrationDataModelConverter moveIntegrationDataModelConverter;
	private final MoveRoutesCollectionPartitionGenerator moveRoutesCollectionPartitionGenerator;
	private final IntegrationMoveRoutesPersistenceService integrationMoveRoutesPersistenceService;

	@Inject
	DefaultRouteMover(
			RouteCopier routeCopier,
			RouteTransferValidator routeTransferValidator,
			IntegrationService integrationService,
			IntegrationScenarioService integrationScenarioService,
			TransactionalExecutor transactionalExecutor,
			MoveIntegrationDataScheduledProcessService moveIntegrationDataScheduledProcessService,
			RouteRemover routeRemover,
			RouteRemovalValidator routeRemovalValidator,
			MoveRoutesRequestValidator moveRoutesRequestValidator,
			MoveIntegrationDataModelConverter moveIntegrationDataModelConverter,
			MoveRoutesCollectionPartitionGenerator moveRoutesCollectionPartitionGenerator,
			IntegrationMoveRoutesPersistenceService integrationMoveRoutesPersistenceService) {
		this.routeCopier = routeCopier;
		this.routeTransferValidator = routeTransferValidator;
		this.integrationService = integrationService;
		this.integrationScenarioService = integrationScenarioService;
		this.transactionalExecutor = transactionalExecutor;
		this.moveIntegrationDataScheduledProcessService = moveIntegrationDataScheduledProcessService;
		this.routeRemover = routeRemover;
		this.routeRemovalValidator = routeRemovalValidator;
		this.moveRoutesRequestValidator = moveRoutesRequestValidator;
		this.moveIntegrationDataModelConverter = moveIntegrationDataModelConverter;
		this.moveRoutesCollectionPartitionGenerator = moveRoutesCollectionPartitionGenerator;
		this.integrationMoveRoutesPersistenceService = integrationMoveRoutesPersistenceService;
	}
	@Override
	public List<IntegrationScenario> getIntegrationScenariosEligibleForMoving(
			IntegrationScenario sourceIntegrationScenario) {
		// Keeps every scenario except the source itself, compared by id, that the validator finds
		// transferable, in the order the service lists them.
		return integrationScenarioService.list()
				.stream()
				.filter(scenario -> !scenario.getId().equals(sourceIntegrationScenario.getId()))
				.filter(scenario -> routeTransferValidator.areRoutesTransferable(scenario, sourceIntegrationScenario))
				.collect(Collectors.toList());
	}

	@Override
	public void moveRoutes(List<MoveRoutesRequest> requests) {
		// All requests share one transactional invocation; an exception from any step ends the
		// call before later requests are processed and before the process is scheduled.
		transactionalExecutor.invokeInTransaction(() -> {
			// Conflicts are checked for every request before any route is moved, so a conflict in
			// the last request stops the work before the first request is touched.
			requests.forEach(this::validateNoConflictingRecords);
			requests.forEach(this::moveRoutes);
			// One process is created for the whole batch, not one per request.
			createMoveDataScheduledProcess(requests);
			// invokeInTransaction expects a value-returning callback, so the lambda returns null.
			return null;
		});
	}

	private void moveRoutes(MoveRoutesRequest request) {
		// Ids are compared with equals; a match throws IllegalArgumentException before any
		// validation or change.
		Preconditions.checkArgument(!request.getSourceIntegrationId().equals(request.getTargetIntegrationId()),
				"Source and target cannot be the same integration");
		moveRoutesRequestValidator.validateRequest(request);
		// Equivalent partitions are created before the routes are copied, so the copied routes can
		// refer to partitions in the target collections.
		moveRoutesCollectionPartitionGenerator.ensureEquivalentPartitionsExistInTargetCollections(request);
		final Integration sourceIntegration = integrationService.retrieve(request.getSourceIntegrationId());
		final Integration targetIntegration = integrationService.retrieve(request.getTargetIntegrationId());
		routeCopier.copyRoutes(sourceIntegration, targetIntegration,
				request.getLeftToRightRoutes(),
				request.getRightToLeftRoutes());
		routeRemover.removeRoutes(sourceIntegration, request.getLeftToRightRoutes(), request.getRightToLeftRoutes());
		// The source is retrieved again instead of reusing sourceIntegration, because that object
		// was loaded before the routes were removed.
		routeRemovalValidator.validateAllMovedRouteSourceAndTargetsMovedFromSourceIntegration(
				integrationService.retrieve(sourceIntegration.getId()), request);
	}

	private void validateNoConflictingRecords(MoveRoutesRequest request) {
		if (integrationMoveRoutesPersistenceService.doesTargetIntegrationHaveConflictingRecords(
				request.getSourceIntegrationId(), request.getTargetIntegrationId())) {
			// The {0} and {1} placeholders in the message take the source and target integration
			// ids.
			throw ValidationStatus.builder().add(
					"Cannot move routes from {0} to {1} as there are conflicting records in the database.",
					request.getSourceIntegrationId(), request.getTargetIntegrationId()).toException();
		}
	}

	/**
	 * toDataModel returns a collection for each request, so one request may add several models;
	 * all are flattened into one list for a single process.
	 */
	private void createMoveDataScheduledProcess(List<MoveRoutesRequest> requests) {
		moveIntegrationDataScheduledProcessService.createProcess(
				requests.stream()
						.flatMap(req -> moveIntegrationDataModelConverter.toDataModel(req).stream())
						.collect(Collectors.toList()));
	}
}
