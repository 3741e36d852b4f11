/*
 * Immutable data for one artifact state import: which integration and scheduled process to watch,
 * the imported file's name, and two counts. The process uses numberOfEventsCreated as its progress
 * total and its starting count. The display factory shows the file name and
 * numberOfAssociationsImported.
 */
package com.selvovo.internal.hub.state.transfer.imports;

import com.google.common.base.Preconditions;

public class ArtifactStateImportProcessModel {
    private final String integrationId;
    private final String fileName;
    private final String scheduledProcessId;
    private final int numberOfEventsCreated;
    private final int numberOfAssociationsImported;

    public ArtifactStateImportProcessModel(String integrationId, String fileName, String scheduledProcessId,
            int numberOfEventsCreated, int numberOfAssociationsImported) {
        this.integrationId = Preconditions.checkNotNull(integrationId);
        this.fileName = Preconditions.checkNotNull(fileName);
        this.scheduledProcessId = Preconditions.checkNotNull(scheduledProcessId);
        // Counts are stored without checks. A numberOfEventsCreated of zero still makes the
        // process wait once before it finishes.
        this.numberOfEventsCreated = numberOfEventsCreated;
        this.numberOfAssociationsImported = numberOfAssociationsImported;
    }

    public String getFileName() {
        return fileName;
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public String getScheduledProcessId() {
        return scheduledProcessId;
    }

    public int getNumberOfEventsCreated() {
        return numberOfEventsCreated;
    }

    public int getNumberOfAssociationsImported() {
        return numberOfAssociationsImported;
    }
}
