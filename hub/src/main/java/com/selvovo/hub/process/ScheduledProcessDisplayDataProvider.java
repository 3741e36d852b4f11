package com.selvovo.hub.process;

/**
 * Builds display data for any scheduled process.
 */
public interface ScheduledProcessDisplayDataProvider {

    /**
     * Produce display data for the specified scheduled process
     */
    ScheduledProcessDisplayData getDisplayData(ScheduledProcess scheduledProcess);
}
