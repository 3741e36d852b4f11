package com.selvovo.hub.repository.artifact.change;

import com.selvovo.hub.executor.ProgressTracker;

/**
 * Interface for describing a data store of artifact handles that can have changes applied to them.
 * 
 */
public interface ArtifactHandleDataStore {
    /**
     * MAIN stores are applied before FINAL stores; stores in the same phase have no defined order.
     */
    public enum ChangePhase {
        MAIN, FINAL
    }

    void apply(ArtifactHandleChange change, ProgressTracker progressTracker);

    /**
     * Stores run in the main phase unless they override this.
     */
    default ChangePhase getPhase() {
        return ChangePhase.MAIN;
    }
}
