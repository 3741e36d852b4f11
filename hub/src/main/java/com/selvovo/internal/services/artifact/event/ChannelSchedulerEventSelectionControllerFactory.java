/*
 * A Spring component that holds the shared deadlock-suppressing executor, transactional executor
 * and event selector. From these it creates one selection controller per integration and
 * aggregator.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.transaction.TransactionalExecutor;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ChannelSchedulerEventSelectionControllerFactory {
	private final DeadlockSuppressingExecutor deadlockSuppressingExecutor;

	private final TransactionalExecutor transactionalExecutor;

	private final ChannelSchedulerEventSelector eventSelector;

	@Inject
	public ChannelSchedulerEventSelectionControllerFactory(DeadlockSuppressingExecutor deadlockSuppressingExecutor,
			TransactionalExecutor transactionalExecutor, ChannelSchedulerEventSelector eventSelector) {
		this.deadlockSuppressingExecutor = deadlockSuppressingExecutor;
		this.transactionalExecutor = transactionalExecutor;
		this.eventSelector = eventSelector;
	}

	/**
	 * Each call creates a new controller, with its own completed-events list, for the given
	 * integration.
	 */
	public ChannelSchedulerEventSelectionController create(Integration integration,
			ChannelArtifactEventAggregator aggregator) {
		return new ChannelSchedulerEventSelectionController(integration, aggregator, deadlockSuppressingExecutor,
				transactionalExecutor, eventSelector);
	}
}
