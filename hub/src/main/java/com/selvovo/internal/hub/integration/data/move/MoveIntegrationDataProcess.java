/*
 * Runs the move-integration-data process by handing the same list of move data models to every
 * injected movable persistence store, one store after another. Stores are sorted by phase first,
 * so FINAL-phase stores move their data after all others. Each store gets an equal share of the
 * progress work.
 */
package com.selvovo.internal.hub.integration.data.move;

import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.integration.data.move.IntegrationMovableDataPersistenceStore;
import com.selvovo.hub.process.ProcessType;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class MoveIntegrationDataProcess extends com.selvovo.hub.process.Process<MoveIntegrationDataProcessModel> {
	/**
	 * Shared with the display-data factory, which accepts only processes of this type. The type
	 * configuration also exposes it as a bean.
	 */
	static final ProcessType TYPE = ProcessType.create("move-integration-data", "Move Integration Data",
			MoveIntegrationDataProcess.class, MoveIntegrationDataProcessModel.class);
	private static final int WORK_PER_STORE = 100;

	private final Set<IntegrationMovableDataPersistenceStore> movableStores;

	// Orders the stores so that those in the FINAL phase run after all others.
	private static final Comparator<IntegrationMovableDataPersistenceStore> PHASE_COMPARATOR = (first, second) -> {
		// Stores in the same phase compare equal, so phase is the only sort key.
		if (first.getPhase().equals(second.getPhase())) {
			return 0;
		}
		return first.getPhase().equals(IntegrationMovableDataPersistenceStore.MovePhase.FINAL) ? 1 : -1;
	};

	@Inject
	MoveIntegrationDataProcess(Set<IntegrationMovableDataPersistenceStore> movableStores) {
		super(TYPE);
		this.movableStores = movableStores;
	}

	@Override
	public void run(ProgressTracker progressTracker, MoveIntegrationDataProcessModel data) {
		// Total work is WORK_PER_STORE times the store count. For example, three stores give 300
		// units, with 100 handed to each store's subtask. The try block closes the progress even
		// if a store throws, and that exception stops the remaining stores.
		try (Progress progress = progressTracker.start(WORK_PER_STORE * movableStores.size())) {
			for (IntegrationMovableDataPersistenceStore store : getStoresSortedByPhase()) {
				store.moveData(progress.trackSubtask(WORK_PER_STORE), data.getModels());
			}
		}
	}

	private List<IntegrationMovableDataPersistenceStore> getStoresSortedByPhase() {
		return movableStores.stream().sorted(PHASE_COMPARATOR).collect(Collectors.toList());
	}
}
