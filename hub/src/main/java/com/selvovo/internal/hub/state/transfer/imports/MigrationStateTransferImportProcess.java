/*
 * Template for migration-state imports. consumeInput iterates the models from the injected file
 * reader and counts each entry before handing it to processExportModel. It closes the reader, then
 * calls the inputConsumptionFinished hook and returns the number of entries encountered.
 */
package com.selvovo.internal.hub.state.transfer.imports;

import com.selvovo.hub.state.transfer.imports.StateImportProcess;
import com.selvovo.internal.hub.state.transfer.models.ArtifactExportModel;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

abstract class MigrationStateTransferImportProcess extends StateImportProcess<Integer> {

    @Inject
    MigrationStateTransferImportFileReader migrationStateTransferImportFileReader;

    protected MigrationStateTransferImportProcess(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    protected Integer consumeInput(InputStream inputStream) throws IOException {
        try (MigrationStateTransferImportFileReader.MigrationStateTransferReader reader = migrationStateTransferImportFileReader
                .read(inputStream)) {
            for (ArtifactExportModel model : reader) {
                // Counts the entry before processing it, so an entry whose processing throws is
                // still included in the count.
                encounteredEntry();
                processExportModel(model);
            }
        }
        // Runs only after every entry was read and processed without an exception. A throw from
        // reading or processing skips this hook.
        inputConsumptionFinished();
        return getEncounteredEntries();
    }

    protected void inputConsumptionFinished() {
    }

    protected abstract void processExportModel(ArtifactExportModel model);

}
