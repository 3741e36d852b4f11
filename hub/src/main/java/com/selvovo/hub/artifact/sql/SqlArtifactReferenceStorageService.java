/*
 * Contract for looking up or creating reference ids in ARTIFACT_REFERENCE, either by integration
 * and handle or by handle alone, for listing the stored integration ids, and for removing rows by
 * integration or all at once.
 */
package com.selvovo.hub.artifact.sql;

import com.selvovo.artifacts.ArtifactHandle;

import java.util.List;
import java.util.function.Predicate;

public interface SqlArtifactReferenceStorageService {
    static final String TABLE_NAME = "ARTIFACT_REFERENCE";
    static final String STATIC_INTEGRATION_UUID = "43e4e61f-d604-4e8f-8f09-43ed83845373";

    String getOrCreateId(String integrationId, ArtifactHandle artifactHandle);

    List<String> retrieveIntegrationIds();

    String getOrCreateId(ArtifactHandle artifactHandle);

    void removeByIntegrationId(Predicate<String> integrationIdsNotPresentFilter);

    void removeAll();
}
