/*
 * Contract for finding and deleting the target integration's records that a move from the source
 * integration would overwrite.
 */
package com.selvovo.hub.integration.data.move;

public interface IntegrationMoveRoutesPersistenceService {

    boolean doesTargetIntegrationHaveConflictingRecords(String targetIntegrationId, String sourceIntegrationId);

    void deleteTargetRecordsToBeOverwritten(String targetIntegrationId, String sourceIntegrationId);
}
