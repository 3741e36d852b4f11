/*
 * Builds the scheduled-process view of an artifact state import. The view has a headline naming
 * the imported file, a fixed progress label, and two entries for the imported pair count and the
 * file name. supportsType limits createDisplayData to the import process's TYPE. Every shown value
 * comes from the ArtifactStateImportProcessModel stored as the scheduled process's data.
 */
package com.selvovo.internal.hub.state.transfer.imports;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.process.ProcessType;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessDisplayData;
import com.selvovo.hub.process.ScheduledProcessDisplayData.ScheduledProcessDataEntry;
import com.selvovo.hub.process.ScheduledProcessDisplayDataFactory;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class ArtifactStateImportProcessDisplayDataFactory implements ScheduledProcessDisplayDataFactory {
    private static final String PROGRESS_LABEL = "Artifact Information Retrieved";
    private static final String ARTIFACT_PAIR_LABEL = "Artifact Pairs Imported";
    private static final String IMPORT_FILE_NAME_LABEL = "File Name";

    @Override
    public boolean supportsType(ProcessType type) {
        return ArtifactStateImportProcess.TYPE.equals(type);
    }

    @Override
    public ScheduledProcessDisplayData createDisplayData(ScheduledProcess scheduledProcess) {
        // Rejects any other process type with an IllegalArgumentException whose message names the
        // expected type id.
        Preconditions.checkArgument(supportsType(scheduledProcess.getType()), MessageFormat.format(
                "scheduledProcess must be of type: {0}", ArtifactStateImportProcess.TYPE.getId()));

        // Class.cast throws ClassCastException if the process data is some other class, so this
        // depends on the stored data matching the type checked above.
        ArtifactStateImportProcessModel model = ArtifactStateImportProcessModel.class.cast(scheduledProcess
                .getProcessData());

        // This process type always supplies a progress label.
        return new ScheduledProcessDisplayData(createLabel(model), Optional.of(PROGRESS_LABEL),
                createScheduledProcessDataEntries(model));
    }

    private String createLabel(ArtifactStateImportProcessModel model) {
        return MessageFormat.format("Importing artifact information from {0}", model.getFileName());
    }

    private List<ScheduledProcessDataEntry> createScheduledProcessDataEntries(ArtifactStateImportProcessModel model) {
        ScheduledProcessDataEntry importedPairs = new ScheduledProcessDataEntry(ARTIFACT_PAIR_LABEL,
                Integer.toString(model.getNumberOfAssociationsImported()));

        ScheduledProcessDataEntry importedFileName = new ScheduledProcessDataEntry(IMPORT_FILE_NAME_LABEL,
                model.getFileName());

        // Entries keep this order: pair count first, then file name.
        return ImmutableList.of(importedPairs, importedFileName);
    }
}
