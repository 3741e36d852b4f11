/*
 * A service gate that allows processing only while no migration-state import is in progress. It
 * ignores the context and applies an isInstance test to the monitor's snapshot, so subclasses such
 * as MigrationStateImporter block and other imports do not.
 */
package com.selvovo.internal.hub.state.transfer.imports;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.lifecycle.ServiceGate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class StateImportServiceGate implements ServiceGate {

    private final StateImportMonitor stateImportMonitor;

    @Inject
    StateImportServiceGate(StateImportMonitor stateImportMonitor) {
        this.stateImportMonitor = stateImportMonitor;
    }

    public boolean canProcess(HubContext context) {
        return stateImportMonitor.getProcessesInProgress().stream().noneMatch(
                MigrationStateTransferImportProcess.class::isInstance);
    }
}
