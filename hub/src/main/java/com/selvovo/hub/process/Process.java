/*
 * Base for a unit of work: each instance holds one non-null ProcessType set at construction, and
 * run receives a ProgressTracker plus data of type T.
 */
package com.selvovo.hub.process;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.executor.ProgressTracker;

public abstract class Process<T> {
    private final ProcessType processType;

    protected Process(ProcessType processType) {
        this.processType = checkNotNull(processType, "Must provide processType");
    }

    public ProcessType getProcessType() {
        return processType;
    }

    /**
     * Extension point for a registered process
     */
    public abstract void run(ProgressTracker progressTracker, T data);
}
