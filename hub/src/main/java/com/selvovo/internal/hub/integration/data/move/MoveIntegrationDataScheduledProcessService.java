/*
 * Builds and registers a scheduled process that moves integration data for a list of move models.
 * createProcess wraps the models as the process data and attaches two contexts. The target context
 * comes from the source and target integrations of each model. The informational context comes
 * from the collection partitions of each route endpoint. Both contexts are built the same way:
 * each retrieved object is turned into a context, and the results are unioned, starting from an
 * empty context.
 */
package com.selvovo.internal.hub.integration.data.move;

import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.data.move.MoveIntegrationDataModel;
import com.selvovo.hub.integration.route.RouteEndpoint;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessService;

import java.util.List;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Handles creation of {@link MoveIntegrationDataProcess}.
 */
@Component
public class MoveIntegrationDataScheduledProcessService {

	private final HubContextService contextService;
	private final ScheduledProcessService scheduledProcessService;
	private final IntegrationService integrationService;
	private final CollectionPartitionService collectionPartitionService;

	@Inject
	MoveIntegrationDataScheduledProcessService(HubContextService contextService,
			ScheduledProcessService scheduledProcessService, IntegrationService integrationService,
			CollectionPartitionService collectionPartitionService) {
		// Each dependency is checked here, so a missing one fails at construction with a
		// NullPointerException rather than on first use.
		this.contextService = Preconditions.checkNotNull(contextService);
		this.scheduledProcessService = Preconditions.checkNotNull(scheduledProcessService);
		this.integrationService = Preconditions.checkNotNull(integrationService);
		this.collectionPartitionService = Preconditions.checkNotNull(collectionPartitionService);
	}

	/**
	 * Create and schedule a {@link MoveIntegrationDataProcess} which will move data on remote repositories according
	 * to the route moves specified in {@link MoveIntegrationDataModel}
	 * @param models {@link MoveIntegrationDataModel} that specifies how data will be moved
	 * @return the created {@link ScheduledProcess}
	 */
	public ScheduledProcess createProcess(List<MoveIntegrationDataModel> models) {
		// Only null is rejected; an empty list still creates a process, and both contexts fall
		// back to HubContext.empty(), the reduce identity.
		Preconditions.checkNotNull(models, "must provide models");
		final ScheduledProcess process = ScheduledProcess.builder()
				.type(MoveIntegrationDataProcess.TYPE)
				.processData(new MoveIntegrationDataProcessModel(models))
				.targetContext(createTargetContext(models))
				.informationalContext(createInformationalContext(models))
				.create();
		// The same instance that was handed to the scheduled process service is returned to the
		// caller.
		scheduledProcessService.create(process);
		return process;
	}

	private HubContext createTargetContext(List<MoveIntegrationDataModel> models) {
		// Each model contributes two integration ids, so models that share an integration cause it
		// to be retrieved more than once.
		return toContext(models.stream()
				.flatMap(model -> Stream.of(model.getSourceIntegrationId(), model.getTargetIntegrationId()))
				.map(integrationService::retrieve));
	}

	private HubContext createInformationalContext(List<MoveIntegrationDataModel> models) {
		return toContext(models.stream()
				.flatMap(model -> model.getRouteEndpoints().stream()
						.map(RouteEndpoint::getCollectionPartitionId))
				.map(collectionPartitionService::retrieve));
	}

	/**
	 * The parameter is typed Stream<Object>, so integrations and collection partitions can both be
	 * passed; the map result at each call site is inferred as Object.
	 */
	private HubContext toContext(Stream<Object> objects) {
		return objects.map(contextService::create)
				.reduce(HubContext.empty(), HubContext::union);
	}
}
