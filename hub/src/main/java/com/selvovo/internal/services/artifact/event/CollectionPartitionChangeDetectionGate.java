/*
 * Decides whether change detection should run for an integration and a list of collection
 * partitions. It merges the integration's hub context with one context per partition and asks the
 * service gate whether the combined context can be processed. createContext is public so a caller
 * can build the context once and pass it to the single-argument overload.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.lifecycle.ServiceGate;
import com.selvovo.internal.services.collection.CollectionPartitionContextProvider;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Determines whether or not a specific CollectionPartition should have change detection enabled. See
 * {@link ServiceGate} for more details.
 */
@Component
class CollectionPartitionChangeDetectionGate {

	private final CollectionPartitionContextProvider contextProvider;
	private final HubContextService contextService;
	private final ServiceGate serviceGate;

	@Inject
	public CollectionPartitionChangeDetectionGate(HubContextService contextService,
			CollectionPartitionContextProvider contextProvider, ServiceGate serviceGate) {
		this.contextService = Preconditions.checkNotNull(contextService);
		this.contextProvider = Preconditions.checkNotNull(contextProvider);
		this.serviceGate = Preconditions.checkNotNull(serviceGate);
	}

	public boolean shouldDetectChanges(Integration integration, List<CollectionPartition> collectionPartitions) {
		Preconditions.checkNotNull(integration);
		Preconditions.checkNotNull(collectionPartitions);
		HubContext context = createContext(integration, collectionPartitions);
		return serviceGate.canProcess(context);
	}

	public boolean shouldDetectChanges(HubContext context) {
		Preconditions.checkNotNull(context);
		return serviceGate.canProcess(context);
	}

	public HubContext createContext(Integration integration, List<CollectionPartition> collectionPartitions) {
		HubContext context = contextService.create(integration);
		// Starts from the integration's context and unions in each partition's context in list
		// order; an empty list leaves just the integration's context.
		for (CollectionPartition partition : collectionPartitions) {
			context = context.union(contextProvider.createContext(partition));
		}
		return context;
	}
}
