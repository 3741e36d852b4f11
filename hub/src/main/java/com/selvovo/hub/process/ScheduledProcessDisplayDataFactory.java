/*
 * Builds display data for scheduled processes of types it supports.
 */
package com.selvovo.hub.process;

public interface ScheduledProcessDisplayDataFactory {

    ScheduledProcessDisplayData createDisplayData(ScheduledProcess scheduledProcess);

    boolean supportsType(ProcessType type);
}
