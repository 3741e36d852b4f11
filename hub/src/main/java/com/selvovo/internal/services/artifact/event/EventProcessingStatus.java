/*
 * Tracks a ProcessStatus per integration id in a concurrent map, shared by every caller of this
 * singleton component.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.hub.executor.ProcessStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class EventProcessingStatus {

    private final Map<String, ProcessStatus> integrationToProcessingStatusMap = new ConcurrentHashMap<String, ProcessStatus>();

    /**
     * An unknown id is stored as COMPLETED on first query, so an integration that was never
     * started reads as stopped. Only COMPLETED counts as stopped.
     */
    public boolean isStopped(String integrationId) {
        return integrationToProcessingStatusMap.computeIfAbsent(integrationId, (id) -> ProcessStatus.COMPLETED)
                .equals(ProcessStatus.COMPLETED);
    }

    public void setStatus(String integrationId, ProcessStatus status) {
        integrationToProcessingStatusMap.put(integrationId, status);
    }
}
