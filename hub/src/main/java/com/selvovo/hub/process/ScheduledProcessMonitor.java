package com.selvovo.hub.process;

import java.util.Set;

/**
 * Provides insight into what the system is currently doing.
 */
public interface ScheduledProcessMonitor {

    /**
     * Ids of the processes being worked on right now; each call gives a point-in-time view.
     */
    Set<String> getCurrentlyProcessingProcessIds();

}
