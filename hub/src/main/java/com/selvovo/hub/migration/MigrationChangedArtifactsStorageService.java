/*
 * Records the artifact handles that changed during migration, together with the integration each
 * belongs to. The records can be read back all at once or a page at a time, and cleared all at
 * once.
 */
package com.selvovo.hub.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.model.Page;

import java.util.List;

public interface MigrationChangedArtifactsStorageService {

    void store(Integration integration, ArtifactHandle artifactHandle);

    List<MigrationChangedArtifactEntry> selectAll();

    public Page<MigrationChangedArtifactEntry> list(int pageNumberStartingWithZero, int pageSize);

    void deleteAll();

    /**
     * An entry holds the integration by its string id rather than the Integration object; both the
     * id and the handle are required to be non-null.
     */
    public static class MigrationChangedArtifactEntry {
        private final String integrationId;
        private final ArtifactHandle artifactHandle;

        public MigrationChangedArtifactEntry(String integrationId, ArtifactHandle artifactHandle) {
            this.integrationId = checkNotNull(integrationId);
            this.artifactHandle = checkNotNull(artifactHandle);
        }

        public String getIntegrationId() {
            return integrationId;
        }

        public ArtifactHandle getArtifactHandle() {
            return artifactHandle;
        }
    }
}
