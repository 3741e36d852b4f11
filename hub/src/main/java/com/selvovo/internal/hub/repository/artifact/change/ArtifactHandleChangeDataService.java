/*
 * Applies one handle change to every injected ArtifactHandleDataStore in phase order, MAIN stores
 * before FINAL stores, and splits one progress budget evenly across the stores.
 */
package com.selvovo.internal.hub.repository.artifact.change;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChange;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleDataStore;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactHandleChangeDataService {

	/**
	 * Each store gets 100 units. With 3 stores the tracker starts at 300, and each store reports
	 * within its own 100-unit subtask.
	 */
	private final static int WORK_PER_STORE = 100;

	/**
	 * Stores of equal phase compare as 0, so the stable sort keeps them in the set's iteration
	 * order; a FINAL store sorts after a MAIN store.
	 */
	private static final Comparator<ArtifactHandleDataStore> PHASE_COMPARATOR = (a, b) -> {
		if (a.getPhase().equals(b.getPhase())) {
			return 0;
		}
		return a.getPhase().equals(ArtifactHandleDataStore.ChangePhase.FINAL) ? 1 : -1;
	};

	private final Set<ArtifactHandleDataStore> dataStores;

	@Inject
	ArtifactHandleChangeDataService(final Set<ArtifactHandleDataStore> dataStores) {
		// The injected set is copied once, and the store list is sorted again on each apply.
		this.dataStores = ImmutableSet.copyOf(dataStores);
	}

	public void apply(final ProgressTracker progressTracker, final ArtifactHandleChange change) {
		Preconditions.checkNotNull(progressTracker);
		Preconditions.checkNotNull(change);

		// Try-with-resources closes the progress even if a store throws; the stores after the
		// failing one are then skipped.
		try (Progress progress = progressTracker.start(dataStores.size() * WORK_PER_STORE)) {
			for (final ArtifactHandleDataStore dataStore : getStoresSortedByPhase()) {
				dataStore.apply(change, progress.trackSubtask(WORK_PER_STORE));
			}
		}
	}

	private List<ArtifactHandleDataStore> getStoresSortedByPhase() {
		return dataStores.stream().sorted(PHASE_COMPARATOR).collect(Collectors.toList());
	}
}
