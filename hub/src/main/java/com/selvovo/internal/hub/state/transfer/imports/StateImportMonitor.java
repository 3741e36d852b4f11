/*
 * Tracks the processes currently submitted by the executor service in a synchronized set: they are
 * added on start and removed on completion. Equal processes collapse to one entry.
 * getProcessesInProgress hands back an immutable, point-in-time list copy.
 */
package com.selvovo.internal.hub.state.transfer.imports;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.state.transfer.imports.StateImportProcess;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class StateImportMonitor {

    private final Set<StateImportProcess<?>> processesInProgress = Collections.synchronizedSet(new HashSet<>());

    void processStarted(StateImportProcess<?> process) {
        processesInProgress.add(process);
    }

    void processCompleted(StateImportProcess<?> process) {
        processesInProgress.remove(process);
    }

    List<StateImportProcess<?>> getProcessesInProgress() {
        return ImmutableList.copyOf(processesInProgress);
    }
}
